/*
 * For a matching action carrying extra_push, stops the ordered broadcast and posts a new-comment
 * notification built from the PushConversationComment extra.
 */
package ru.evdedor.dating.receiver

import android.content.Context
import android.content.Intent

import ru.evdedor.dating.utils.NotificationManagerHelper
import ru.evdedor.dating.utils.PushConversationComment

class NewConversationCommentReceiver : BaseBroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if ("ru.evdedor.dating.new_conversation_comment_gcm_receiver".equals(intent.action, ignoreCase = true) && intent.hasExtra("extra_push")) {
            // Aborting before posting keeps lower-priority receivers of this ordered broadcast
            // from showing the same comment.
            abortBroadcast()
            val rawPush = intent.getSerializableExtra("extra_push")
            // Any value that is not a PushConversationComment, null included, makes this cast
            // throw.
            val push = rawPush as PushConversationComment
            NotificationManagerHelper.sendNewConversationCommentNotification(context, push)
        }
    }
}
