/*
 * Shows a notification for a new-message push broadcast without aborting it, so later receivers
 * still get it.
 */
package ru.evdedor.dating.receiver

import android.content.Context
import android.content.Intent

import ru.evdedor.dating.utils.NotificationManagerHelper
import ru.evdedor.dating.utils.PushMessage

class NewMessageGcmReceiver : BaseBroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if ("ru.evdedor.dating.new_message_gcm_receiver".equals(intent.action, ignoreCase = true)) {
            if (intent.hasExtra("extra_push")) {
                // The payload must be a PushMessage, because hasExtra only proves that the key
                // exists.
                val push = intent.getSerializableExtra("extra_push") as PushMessage
                NotificationManagerHelper.sendNewMessageNotification(context, push)
            }
        }
    }
}
