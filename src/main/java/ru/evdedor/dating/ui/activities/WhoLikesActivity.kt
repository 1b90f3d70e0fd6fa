/*
 * Opens a screen of users who liked something, given either a HeartUser list or a pair of
 * conversation and comment ids. Each start overload writes its own extras, and onCreate picks the
 * WhoLikesFragment factory by whether the list extra is present.
 */
package ru.evdedor.dating.ui.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import java.io.Serializable

import com.beeline.oneplusone.client.R
import ru.evdedor.dating.db.HeartUser
import ru.evdedor.dating.ui.activities.base.BaseToolbarActivity
import ru.evdedor.dating.ui.fragments.WhoLikesFragment

class WhoLikesActivity : BaseToolbarActivity() {

    companion object {

        private const val EXTRA_USERS = "EXTRA_USERS"
        private const val EXTRA_COMMENT_ID = "EXTRA_COMMENT_ID"
        private const val EXTRA_CONVERSATION_ID = "EXTRA_CONVERSATION_ID"

        fun start(context: Context?, userLiked: List<HeartUser>) {
            if (context != null) {
                val intent = Intent(context, WhoLikesActivity::class.java)
                // The list travels as a Serializable extra, and this cast throws
                // ClassCastException if the runtime list type is not Serializable.
                intent.putExtra(EXTRA_USERS, userLiked as Serializable)
                context.startActivity(intent)
            }
        }

        fun start(context: Activity?, conversationId: Int, commentId: Int) {
            if (context != null) {
                val intent = Intent(context, WhoLikesActivity::class.java)
                intent.putExtra(EXTRA_COMMENT_ID, commentId)
                intent.putExtra(EXTRA_CONVERSATION_ID, conversationId)
                context.startActivity(intent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState, R.layout.activity_comment_discussion)

        val users = intent.getSerializableExtra(EXTRA_USERS) as List<HeartUser>?
        val commentId = intent.getIntExtra(EXTRA_COMMENT_ID, -1)
        val conversationId = intent.getIntExtra(EXTRA_CONVERSATION_ID, -1)

        // A present list takes priority over any ids.
        if (users != null) {
            replaceRootFragment(WhoLikesFragment.create(users))
        } else {
            replaceRootFragment(WhoLikesFragment.create(conversationId, commentId))
        }
    }

}
