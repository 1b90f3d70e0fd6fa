/*
 * Shows a notification for a new-conversation push broadcast, and consumes the broadcast so later
 * receivers do not also handle it.
 */
package ru.evdedor.dating.receiver

import android.content.Context
import android.content.Intent

import ru.evdedor.dating.utils.NotificationManagerHelper
import ru.evdedor.dating.utils.PushNewConversation

class NewConversationReceiver : BaseBroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if ("ru.evdedor.dating.new_conversation_gcm_receiver".equals(intent.action, ignoreCase = true)) {
            if (intent.hasExtra("extra_push")) {
                // Aborting first means that, in an ordered broadcast, lower-priority receivers
                // never see this push.
                this.abortBroadcast()
                val newConversation = intent.getSerializableExtra("extra_push") as PushNewConversation
                NotificationManagerHelper.sendNewConversationNotification(context, newConversation)
            }
        }
    }
}
