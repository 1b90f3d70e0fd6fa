/*
 * Lets the user pick an avatar in SelectAvatarFragment. While loginPrefs reports that registration
 * is in progress, both the system back button and the toolbar home button go to the registration
 * step through PostSplashActivity instead of simply closing this screen.
 */
package ru.evdedor.dating.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem

import com.beeline.oneplusone.client.R

import ru.evdedor.dating.ui.activities.base.BaseToolbarActivity
import ru.evdedor.dating.ui.fragments.SelectAvatarFragment

class SelectAvatarActivity : BaseToolbarActivity() {

    private val TAG = "javaClass"

    companion object {

        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, SelectAvatarActivity::class.java))
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState, R.layout.activity_select_avatar)
        replaceRootFragment(SelectAvatarFragment.create())
    }

    override fun onBackPressed() {
        if (loginPrefs.isRegistrationInProgress()) {
            PostSplashActivity.startRegistration(this)
        } else {
            super.onBackPressed()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // During registration every menu item is reported as handled, but only home triggers
        // navigation; any other item does nothing here.
        return if (loginPrefs.isRegistrationInProgress()) {
            if (item != null && android.R.id.home == item.itemId) {
                // Registration progress is updated before navigating only on the home button; the
                // back-button path leaves it unchanged.
                loginPrefs.updateRegistrationProgress(true)
                PostSplashActivity.startRegistration(this)
            }
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

}
