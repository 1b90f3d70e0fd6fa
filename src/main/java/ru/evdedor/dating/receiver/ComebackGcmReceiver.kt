/*
 * When the action matches and extra_push is present, reads that extra as a PushComeback and hands
 * it to NotificationManagerHelper.sendComebackNotification.
 */
package ru.evdedor.dating.receiver

import android.content.Context
import android.content.Intent

import ru.evdedor.dating.utils.NotificationManagerHelper
import ru.evdedor.dating.utils.PushComeback

class ComebackGcmReceiver : BaseBroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if ("ru.evdedor.dating.comeback_gcm_receiver".equals(intent.action, ignoreCase = true) && intent.hasExtra("extra_push")) {
            val rawPush = intent.getSerializableExtra("extra_push")
            // Any value that is not a PushComeback, null included, makes this cast throw.
            val push = rawPush as PushComeback

            NotificationManagerHelper.sendComebackNotification(context, push)
        }
    }
}
