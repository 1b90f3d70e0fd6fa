/*
 * Shows the comment thread of one Conversation and, on creation, clears that conversation's two
 * kinds of notification and its in-app badge. While the activity is resumed, two receivers listen
 * for the push-click broadcasts at priority 2. They abort the broadcasts that carry "extra_push",
 * so lower-priority receivers of the same ordered broadcast never get them. Receivers are
 * registered in onResume, tracked in mBroadcastReceivers and all unregistered in onPause. The
 * starters cover fragment and activity callers for results, plus a new-task start whose back press
 * leads to MainActivity.
 */
package ru.evdedor.dating.ui.activities

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.app.Fragment

import com.beeline.oneplusone.client.R

import ru.evdedor.dating.api.responses.Conversation
import ru.evdedor.dating.receiver.BaseBroadcastReceiver
import ru.evdedor.dating.ui.activities.base.BaseToolbarActivity
import ru.evdedor.dating.ui.fragments.CommentDiscussionFragment
import ru.evdedor.dating.utils.AndroidBug5497Workaround
import ru.evdedor.dating.utils.InAppBadgeHelper
import ru.evdedor.dating.utils.NotificationManagerHelper

class CommentDiscussionActivity : BaseToolbarActivity() {

    /**
     * Holds each receiver registered by the latest onResume, so onPause unregisters exactly those.
     * It is empty between onPause and the next onResume.
     */
    private val mBroadcastReceivers = ArrayList<BroadcastReceiver>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState, R.layout.activity_comment_discussion)

        AndroidBug5497Workaround.assistActivity(this)

        val dialog = intent.getSerializableExtra(EXTRA_CONVERSATION) as Conversation

        // Both notification kinds and the badge are keyed by the conversation id. The badge helper
        // takes the id as a string, so id 42 becomes "42".
        NotificationManagerHelper.clearNewConversationNotification(this, dialog.id)
        NotificationManagerHelper.clearNewConversationCommentNotification(this, dialog.id)
        InAppBadgeHelper.resetConversation(dialog.id.toString())

        replaceRootFragment(CommentDiscussionFragment.create(dialog))
    }

    override fun onResume() {
        super.onResume()

        var intentFilter = IntentFilter("ru.evdedor.dating.new_conversation_click_gcm_receiver")
        // Priority only matters for ordered broadcasts. A value of 2 puts this receiver ahead of
        // those registered lower, which lets abortBroadcast stop delivery to them.
        intentFilter.priority = 2
        var broadcastReceiver: BroadcastReceiver = NewConversationGcmClickReceiver()
        registerReceiver(broadcastReceiver, intentFilter)
        mBroadcastReceivers.add(broadcastReceiver)

        intentFilter = IntentFilter("ru.evdedor.dating.new_conversation_comment_click_gcm_receiver")
        intentFilter.priority = 2
        broadcastReceiver = NewConversationCommentGcmClickReceiver()
        registerReceiver(broadcastReceiver, intentFilter)
        mBroadcastReceivers.add(broadcastReceiver)
    }

    override fun onPause() {
        for (br in mBroadcastReceivers) {
            unregisterReceiver(br)
        }
        // Clearing is needed because each onResume appends fresh instances. Without it, the next
        // onPause would unregister receivers already removed, which makes unregisterReceiver throw
        // IllegalArgumentException.
        mBroadcastReceivers.clear()
        super.onPause()
    }

    override fun onBackPressed() {
        // super runs first and finishes the activity. If this was the task root, as after start
        // with CLEAR_TASK, MainActivity is then opened in its place.
        super.onBackPressed()
        if (isTaskRoot) {
            MainActivity.start(this)
        }
    }

    companion object {
        /**
         * Key for the Conversation extra, shared by onCreate and all three starters.
         */
        private var EXTRA_CONVERSATION = "conversation"

        fun startForResult(fragment: Fragment, requestCode: Int, conversation: Conversation) {
            val intent = Intent(fragment.context, CommentDiscussionActivity::class.java)
            intent.putExtra(EXTRA_CONVERSATION, conversation)
            fragment.startActivityForResult(intent, requestCode)
        }

        @JvmStatic
        fun startForResult(activity: Activity, requestCode: Int, conversation: Conversation) {
            val intent = Intent(activity, CommentDiscussionActivity::class.java)
            intent.putExtra(EXTRA_CONVERSATION, conversation)
            activity.startActivityForResult(intent, requestCode)
        }

        fun start(context: Context, conversation: Conversation) {
            val intent = Intent(context, CommentDiscussionActivity::class.java)
            intent.putExtra(EXTRA_CONVERSATION, conversation)

            // Clearing the task makes this activity its root, so onBackPressed then starts
            // MainActivity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            context.startActivity(intent)
        }
    }

    private class NewConversationGcmClickReceiver : BaseBroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The action is compared case-insensitively. Any other action, or a click broadcast
            // without "extra_push", passes on to later receivers untouched.
            if ("ru.evdedor.dating.new_conversation_click_gcm_receiver".equals(
                    intent.action, ignoreCase = true)) {
                if (intent.hasExtra("extra_push")) {
                    abortBroadcast()
                }
            }
        }
    }

    private class NewConversationCommentGcmClickReceiver : BaseBroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Same rule as the receiver above, applied to comment-click broadcasts.
            if ("ru.evdedor.dating.new_conversation_comment_click_gcm_receiver".equals(
                    intent.action, ignoreCase = true)) {
                if (intent.hasExtra("extra_push")) {
                    abortBroadcast()
                }
            }
        }
    }
}
