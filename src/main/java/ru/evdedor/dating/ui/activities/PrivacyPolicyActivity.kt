/*
 * Opens the privacy policy screen with PrivacyPolicyFragment as its root, launched as a plain new
 * activity on top of the caller.
 */
package ru.evdedor.dating.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.beeline.oneplusone.client.R

import ru.evdedor.dating.ui.activities.base.BaseToolbarActivity
import ru.evdedor.dating.ui.fragments.PrivacyPolicyFragment

class PrivacyPolicyActivity : BaseToolbarActivity() {

    companion object {

        fun start(context: Activity?) {
            // A null context makes start do nothing instead of throwing.
            context?.startActivity(Intent(context, PrivacyPolicyActivity::class.java))
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState, R.layout.activity_privacy_policy)
        replaceRootFragment(PrivacyPolicyFragment.create())
    }

}
