/*
 * Opens the app settings screen on top of the caller and shows SettingsAppFragment as its root.
 */
package ru.evdedor.dating.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.beeline.oneplusone.client.R

import ru.evdedor.dating.ui.activities.base.BaseToolbarActivity
import ru.evdedor.dating.ui.fragments.SettingsAppFragment

class SettingsAppActivity : BaseToolbarActivity() {

    companion object {
        @JvmStatic
        fun start(context: Activity?) {
            // With a null context the safe call skips startActivity, so nothing opens and no
            // exception is raised.
            context?.startActivity(Intent(context, SettingsAppActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState, R.layout.activity_settings_app)
        replaceRootFragment(SettingsAppFragment.create())
    }
}
