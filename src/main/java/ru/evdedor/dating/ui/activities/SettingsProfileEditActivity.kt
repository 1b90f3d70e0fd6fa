/*
 * Hosts the profile editing screen, which installs a SettingsProfileEditFragment as its root
 * fragment. It can be opened for a result from a fragment, or plainly from an activity. When it is
 * the task's root, Back opens the main screen so the user does not leave the app.
 */
package ru.evdedor.dating.ui.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment

import com.beeline.oneplusone.client.R

import ru.evdedor.dating.ui.activities.base.BaseToolbarActivity
import ru.evdedor.dating.ui.fragments.SettingsProfileEditFragment

class SettingsProfileEditActivity : BaseToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        onCreate(savedInstanceState, R.layout.activity_settings_profile_edit)

        replaceRootFragment(SettingsProfileEditFragment.create())
    }

    override fun onBackPressed() {
        // With no other activity below it in the task, a normal back would close the app, so
        // MainActivity.start opens the main screen instead.
        if (isTaskRoot) {
            MainActivity.start(this)
        } else {
            super.onBackPressed()
        }
    }

    companion object {

        @JvmStatic
        fun startForResult(fragment: Fragment, context: Context, requestCode: Int) =
            fragment.startActivityForResult(Intent(context, SettingsProfileEditActivity::class.java), requestCode)

        /**
         * Returns no result. The Intent targets the component through the application context,
         * while the launch still goes through the given activity.
         */
        fun start(activity: Activity) =
            activity.startActivity(Intent(activity.applicationContext, SettingsProfileEditActivity::class.java))
    }
}
