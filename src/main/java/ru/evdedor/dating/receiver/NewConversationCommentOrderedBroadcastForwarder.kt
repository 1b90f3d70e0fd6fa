/*
 * Re-sends a matching broadcast that carries extra_push as an ordered broadcast with the comment
 * click action and the same extras. Only receivers holding the permission named by
 * R.string.permission_receiver receive it.
 */
package ru.evdedor.dating.receiver

import android.content.Context
import android.content.Intent

import com.beeline.oneplusone.client.R

class NewConversationCommentOrderedBroadcastForwarder : BaseBroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if ("ru.evdedor.dating.new_conversation_comment_ordered_forwarder_gcm_receiver".equals(intent.action, ignoreCase = true) && intent.hasExtra("extra_push")) {
            // NewConversationCommentClickReceiver matches this action.
            Intent("ru.evdedor.dating.new_conversation_comment_click_gcm_receiver").apply {
                putExtras(intent)
                context.sendOrderedBroadcast(this, context.getString(R.string.permission_receiver))
            }
        }
    }
}
