/*
 * Shows the fragment that confirms a phone number being assigned by code. start stores the number
 * under "extra_msisdn" and launches for a result, and onCreate reads that same literal key back,
 * so both must match.
 */
package ru.evdedor.dating.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.beeline.oneplusone.client.R

import ru.evdedor.dating.ui.activities.base.BaseToolbarActivity
import ru.evdedor.dating.ui.fragments.AssignMsisdnConfirmCodeFragment

class AssignMsisdnConfirmCodeActivity : BaseToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState, R.layout.activity_authorize_enter_code)
        // getStringExtra yields null when the key is absent, and that null goes straight to the
        // fragment.
        val msisdn = intent.getStringExtra("extra_msisdn")
        replaceRootFragment(AssignMsisdnConfirmCodeFragment.create(msisdn))
    }

    companion object {

        fun start(context: Activity?, msisdn: String, requestCode: Int) {
            // A null activity makes start do nothing.
            if (context != null) {
                val intent = Intent(context, AssignMsisdnConfirmCodeActivity::class.java)
                intent.putExtra("extra_msisdn", msisdn)
                context.startActivityForResult(intent, requestCode)
            }
        }
    }
}
