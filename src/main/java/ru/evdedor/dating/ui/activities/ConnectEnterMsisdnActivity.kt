/*
 * Shows ConnectEnterMsisdnFragment as the number-entry screen of the connect flow, passing it any
 * msisdn from the intent. It shares the back-button layout with ConnectEnterCodeActivity but hides
 * the button and keeps the default back behaviour. Its start helper clears the task and defaults
 * msisdn to null for a fresh entry.
 */
package ru.evdedor.dating.ui.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import butterknife.OnClick

import com.beeline.oneplusone.client.R

import ru.evdedor.dating.ui.activities.base.BaseErrorActivity
import ru.evdedor.dating.ui.fragments.ConnectEnterMsisdnFragment
import ru.evdedor.dating.ui.fragments.base.BaseFragment

class ConnectEnterMsisdnActivity : BaseErrorActivity() {

    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState, R.layout.activity_connect_with_back_button)

        (findViewById<View>(R.id.back_button_id)).visibility = View.GONE

        // getStringExtra returns null when start was called with the default msisdn, and the
        // fragment receives that null.
        val fragment = ConnectEnterMsisdnFragment.create(intent.getStringExtra(EXTRA_MSISDN))
        replaceRootFragment(fragment as BaseFragment)
    }

    @OnClick(R.id.back_button_id) fun clickOnBackButton() {
        onBackPressed()
    }

    companion object {

        var EXTRA_MSISDN = "EXTRA_MSISDN"
            private set

        /**
         * A null context does nothing. With the default msisdn, the key is still put, with a null
         * value.
         */
        fun start(context: Activity?, msisdn: String? = null) {
            if (context != null) {
                val intent = Intent(context, ConnectEnterMsisdnActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                intent.putExtra(EXTRA_MSISDN, msisdn)
                context.startActivity(intent)
            }
        }

    }
}
