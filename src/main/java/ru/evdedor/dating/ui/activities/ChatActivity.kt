/*
 * Opens a chat with the ChatUser passed in the intent. It shows ChatFragment when chatClient
 * reports an authenticated session, and ErrorChatUnavailableFragment otherwise; both get the same
 * user and push flag. The companion has three starters: a plain one, one for a result, and one for
 * pushes that starts a fresh task. Because the push starter clears the task, back handling checks
 * isTaskRoot and opens MainActivity rather than leaving the task empty.
 */
package ru.evdedor.dating.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment

import com.beeline.oneplusone.client.R

import ru.evdedor.dating.db.ChatUser
import ru.evdedor.dating.ui.activities.base.BaseToolbarActivity
import ru.evdedor.dating.ui.fragments.ChatFragment
import ru.evdedor.dating.ui.fragments.dialog.ErrorChatUnavailableFragment
import ru.evdedor.dating.utils.AndroidBug5497Workaround

class ChatActivity : BaseToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState, R.layout.activity_chat)

        AndroidBug5497Workaround.assistActivity(this)

        // The cast throws if "extra_user" is missing, so every starter below must put it.
        // "extra_push" defaults to false, and only startFromPush sets it.
        val user = intent.getSerializableExtra("extra_user") as ChatUser
        val fromPush = intent.getBooleanExtra("extra_push", false)

        if (chatClient.isAuthenticated()) {
            replaceRootFragment(ChatFragment.create(user, fromPush))

        } else {
            replaceRootFragment(ErrorChatUnavailableFragment.create(user, fromPush))
        }
    }

    override fun onBackPressed() {
        if (isTaskRoot) {
            MainActivity.start(this)

        } else {
            super.onBackPressed()
        }
    }

    companion object {

        fun start(context: Activity, chatUser: ChatUser) {
            val intent = Intent(context, ChatActivity::class.java)
            intent.putExtra("extra_user", chatUser)
            context.startActivity(intent)
        }

        @JvmStatic
        fun startFoResult(fragment: Fragment, requestCode: Int, chatUser: ChatUser) {
            val intent = Intent(fragment.context, ChatActivity::class.java)
            intent.putExtra("extra_user", chatUser)
            fragment.startActivityForResult(intent, requestCode)
        }

        fun startFromPush(context: Activity, chatUser: ChatUser) {
            val intent = Intent(context, ChatActivity::class.java)
            intent.putExtra("extra_user", chatUser)
            intent.putExtra("extra_push", true)

            // NEW_TASK together with CLEAR_TASK empties the task first, so this chat becomes its
            // root and onBackPressed then takes the MainActivity branch.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

            context.startActivity(intent)
        }
    }

}
