/*
 * Hosts the subscription confirmation-by-code fragment, which takes no arguments, inside the
 * layout used for entering an authorization code.
 */
package ru.evdedor.dating.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.beeline.oneplusone.client.R

import ru.evdedor.dating.ui.activities.base.BaseToolbarActivity
import ru.evdedor.dating.ui.fragments.ConfirmBeelineSubscriptionByCodeFragment

class ConfirmBeelineSubscriptionByCodeActivity : BaseToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState, R.layout.activity_authorize_enter_code)
        replaceRootFragment(ConfirmBeelineSubscriptionByCodeFragment.create())
    }

    companion object {

        /**
         * Despite its name, start launches for a result, so the calling activity receives the
         * outcome in onActivityResult under requestCode.
         */
        fun start(context: Activity, requestCode: Int) {
            val intent = Intent(context, ConfirmBeelineSubscriptionByCodeActivity::class.java)
            context.startActivityForResult(intent, requestCode)
        }

    }
}
