/*
 * Opens the FAQ screen as an ordinary new activity on top of the caller and fills it with
 * FaqFragment; no extras are passed.
 */
package ru.evdedor.dating.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.beeline.oneplusone.client.R

import ru.evdedor.dating.ui.activities.base.BaseToolbarActivity
import ru.evdedor.dating.ui.fragments.FaqFragment

class FaqActivity : BaseToolbarActivity() {

    companion object {

        /**
         * JvmStatic lets Java callers use FaqActivity.start without going through Companion.
         */
        @JvmStatic
        fun start(context: Activity) {
            context.startActivity(Intent(context, FaqActivity::class.java))
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState, R.layout.activity_faq)
        replaceRootFragment(FaqFragment.create())
    }

}
