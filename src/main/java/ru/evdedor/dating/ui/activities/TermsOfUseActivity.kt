/*
 * Opens a toolbar screen that hosts TermsOfUseFragment as its root fragment.
 */
package ru.evdedor.dating.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.beeline.oneplusone.client.R
import ru.evdedor.dating.ui.activities.base.BaseToolbarActivity
import ru.evdedor.dating.ui.fragments.TermsOfUseFragment

class TermsOfUseActivity : BaseToolbarActivity() {

    companion object {
        @JvmStatic
        fun start(context: Activity?) {
            // A null context makes start do nothing, because the safe call skips both building the
            // Intent and launching it.
            context?.startActivity(Intent(context, TermsOfUseActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState, R.layout.activity_terms_of_use)
        replaceRootFragment(TermsOfUseFragment.create())
    }

}
