/*
 * Opens a profile screen for a HeartUser. start serializes the user into the intent and launches
 * for a result, and onCreate reads the user back to build DiscussionProfileFragment.
 */
package ru.evdedor.dating.ui.activities

import android.content.Intent
import android.os.Bundle

import com.beeline.oneplusone.client.R

import ru.evdedor.dating.db.HeartUser
import ru.evdedor.dating.ui.activities.base.BaseToolbarActivity
import ru.evdedor.dating.ui.fragments.DiscussionProfileFragment
import ru.evdedor.dating.ui.fragments.base.BaseFragment

class DiscussionProfileActivity : BaseToolbarActivity() {

    companion object {

        private const val EXTRA_USER = "extra_user"

        fun start(fragment: BaseFragment, user: HeartUser, requestCode: Int) {
            val intent = Intent(fragment.context, DiscussionProfileActivity::class.java)
            intent.putExtra(EXTRA_USER, user)
            fragment.startActivityForResult(intent, requestCode)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState, R.layout.activity_chat_profile)
        // This hard cast throws if the extra is missing or of another type, so the intent must
        // carry EXTRA_USER, which start always sets.
        val user = intent.getSerializableExtra(EXTRA_USER) as HeartUser
        replaceRootFragment(DiscussionProfileFragment.create(user))
    }

}
