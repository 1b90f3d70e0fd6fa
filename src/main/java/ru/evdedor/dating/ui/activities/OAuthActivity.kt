/*
 * Opens the OAuth screen on top of the calling activity with no extras and places OAuthFragment as
 * its root fragment.
 */
package ru.evdedor.dating.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.beeline.oneplusone.client.R

import ru.evdedor.dating.ui.activities.base.BaseToolbarActivity
import ru.evdedor.dating.ui.fragments.OAuthFragment

class OAuthActivity : BaseToolbarActivity() {

    companion object {

        /**
         * JvmStatic exposes start as a static method to Java callers.
         */
        @JvmStatic
        fun start(context: Activity) {
            context.startActivity(Intent(context, OAuthActivity::class.java))
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState, R.layout.activity_oauth)
        replaceRootFragment(OAuthFragment.create())
    }

}
