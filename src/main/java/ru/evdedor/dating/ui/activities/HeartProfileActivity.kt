/*
 * Shows a HeartUser profile in HeartProfileFragment, reached in two ways. startForResult passes a
 * full user with a shared-element transition and expects a result, while startFromPush passes only
 * a user id. onCreate picks the fragment by checking for the id first. onBackPressed opens
 * MainActivity when this screen is the only one in its task.
 */
package ru.evdedor.dating.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.util.Pair
import android.view.View

import com.beeline.oneplusone.client.R

import ru.evdedor.dating.db.HeartUser
import ru.evdedor.dating.ui.activities.base.BaseToolbarActivity
import ru.evdedor.dating.ui.fragments.HeartProfileFragment
import ru.evdedor.dating.ui.fragments.base.BaseFragment

class HeartProfileActivity : BaseToolbarActivity() {

    companion object {

        private const val EXTRA_USER = "extra_user"
        private const val EXTRA_RETURN_AVAILABLE = "extra_is_return_available"
        private const val EXTRA_PUSH_USER_ID = "extra_user_id"

        @JvmStatic
        fun startForResult(
            fragment: BaseFragment,
            requestCode: Int,
            heartUser: HeartUser,
            isReturnAvailable: Boolean,
            vararg pairs: Pair<View, String>
        ) {
            val intent = Intent(fragment.context, HeartProfileActivity::class.java)
            intent.putExtra(EXTRA_USER, heartUser)
            intent.putExtra(EXTRA_RETURN_AVAILABLE, isReturnAvailable)
            // The pairs map shared views to transition names; fragment.activity must be attached
            // at this point or the !! throws.
            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(fragment.activity!!, *pairs)
            fragment.startActivityForResult(intent, requestCode, options.toBundle())
        }

        /**
         * Only the id extra is set here, so onCreate takes the id branch. EXTRA_RETURN_AVAILABLE
         * is absent and reads as false.
         */
        @JvmStatic
        fun startFromPush(context: Activity, userId: String) {
            val intent = Intent(context, HeartProfileActivity::class.java)
            intent.putExtra(EXTRA_PUSH_USER_ID, userId)
            context.startActivity(intent)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState, R.layout.activity_heart_profile)

        val user = intent.getSerializableExtra(EXTRA_USER) as HeartUser?
        val isReturnAvailable = intent.getBooleanExtra(EXTRA_RETURN_AVAILABLE, false)
        val userId = intent.getStringExtra(EXTRA_PUSH_USER_ID)

        // The push id wins when present; otherwise the user extra is required, and user!! throws
        // if neither extra was set.
        val fragment = if (userId != null) {
            HeartProfileFragment.create(userId)
        } else {
            HeartProfileFragment.create(user!!, isReturnAvailable)
        }

        replaceRootFragment(fragment)
    }

    override fun onBackPressed() {
        // When no activity of the app lies below this one, a plain back would leave nothing of the
        // app on screen, so MainActivity is opened instead.
        if (isTaskRoot) {
            MainActivity.start(this)
        } else {
            try {
                super.onBackPressed()
            } catch (e: Exception) {
            }
        }
    }

}
