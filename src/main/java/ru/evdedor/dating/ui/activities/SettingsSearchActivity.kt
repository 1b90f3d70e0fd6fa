/*
 * Hosts the search settings screen with a SettingsSearchFragment as its root fragment. Callers can
 * open it plainly from an activity or for a result from a fragment, in which case the outcome
 * returns to that fragment under its request code.
 */
package ru.evdedor.dating.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment

import com.beeline.oneplusone.client.R

import ru.evdedor.dating.ui.activities.base.BaseToolbarActivity
import ru.evdedor.dating.ui.fragments.SettingsSearchFragment

class SettingsSearchActivity : BaseToolbarActivity()  {

    override fun onCreate(savedInstanceState: Bundle?) {
        onCreate(savedInstanceState, R.layout.activity_settings_search)

        replaceRootFragment(SettingsSearchFragment.create())
    }

    companion object {

        @JvmStatic
        fun start(context: Activity?) {
            // A null caller turns the call into a silent no-op, so callers can pass a possibly
            // absent activity directly.
            if (context == null) return
            val intent = Intent(context, SettingsSearchActivity::class.java)
            context.startActivity(intent)
        }

        @JvmStatic
        fun startForResult(fragment: Fragment, requestCode: Int) =
            fragment.startActivityForResult(Intent(fragment.context, SettingsSearchActivity::class.java), requestCode)
    }
}
