/*
 * Shows the login code-entry fragment for a phone number. start passes the number under
 * "extra_msisdn" and launches without expecting a result. onCreate reads the same key, so the
 * literal must stay identical in both places.
 */
package ru.evdedor.dating.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.beeline.oneplusone.client.R

import ru.evdedor.dating.ui.activities.base.BaseToolbarActivity
import ru.evdedor.dating.ui.fragments.AuthorizeEnterCodeFragment

class AuthorizeEnterCodeActivity : BaseToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState, R.layout.activity_authorize_enter_code)
        val msisdn = intent.getStringExtra("extra_msisdn")
        replaceRootFragment(AuthorizeEnterCodeFragment.create(msisdn))
    }

    companion object {

        /**
         * A null context is ignored, so nothing is launched.
         */
        fun start(context: Activity?, msisdn: String) {
            if (context != null) {
                val intent = Intent(context, AuthorizeEnterCodeActivity::class.java)
                intent.putExtra("extra_msisdn", msisdn)
                context.startActivity(intent)
            }
        }
    }
}
