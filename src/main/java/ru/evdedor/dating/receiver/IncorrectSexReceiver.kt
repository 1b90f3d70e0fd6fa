/*
 * For a matching action carrying extra_push, stops the ordered broadcast and posts an
 * incorrect-sex notification built from the PushIncorrectSex extra.
 */
package ru.evdedor.dating.receiver

import android.content.Context
import android.content.Intent

import ru.evdedor.dating.utils.NotificationManagerHelper
import ru.evdedor.dating.utils.PushIncorrectSex

class IncorrectSexReceiver : BaseBroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if ("ru.evdedor.dating.incorrect_sex_receiver".equals(intent.action, ignoreCase = true) && intent.hasExtra("extra_push")) {
            // Aborting first keeps lower-priority receivers of this ordered broadcast from
            // handling the same push.
            abortBroadcast()
            val rawPush = intent.getSerializableExtra("extra_push")
            val push = rawPush as PushIncorrectSex

            NotificationManagerHelper.sendIncorrectSexNotification(context, push)
        }
    }

}
