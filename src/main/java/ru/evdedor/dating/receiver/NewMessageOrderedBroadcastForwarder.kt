/*
 * Passes a new-message push payload to BroadcastUtil.sendOrderedNewMessageClick when the action
 * matches, ignoring case, and extra_push is present.
 */
package ru.evdedor.dating.receiver

import android.content.Context
import android.content.Intent

import ru.evdedor.dating.utils.BroadcastUtil
import ru.evdedor.dating.utils.PushMessage

class NewMessageOrderedBroadcastForwarder : BaseBroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if ("ru.evdedor.dating.new_message_ordered_forwarder_gcm_receiver".equals(intent.action, ignoreCase = true)) {
            if (intent.hasExtra("extra_push")) {
                // The payload must be a PushMessage, because hasExtra only proves that the key
                // exists.
                val push = intent.getSerializableExtra("extra_push") as PushMessage
                BroadcastUtil.sendOrderedNewMessageClick(context, push)
            }
        }
    }
}
