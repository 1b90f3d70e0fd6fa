/*
 * Shows ConnectEnterCodeFragment for the msisdn passed in the intent, inside a layout that has its
 * own back button. Starting this screen clears the task. Going back, by hardware key or by the
 * button, opens ConnectEnterMsisdnActivity with the same msisdn, which also clears the task, so
 * the two screens replace each other.
 */
package ru.evdedor.dating.ui.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle

import butterknife.OnClick

import com.beeline.oneplusone.client.R

import ru.evdedor.dating.ui.activities.base.BaseErrorActivity
import ru.evdedor.dating.ui.fragments.ConnectEnterCodeFragment
import ru.evdedor.dating.ui.fragments.base.BaseFragment

class ConnectEnterCodeActivity : BaseErrorActivity() {

    /**
     * Read lazily on first use, by onCreate or onBackPressed; it is null if no extra was put.
     */
    private val msisdn: String? by lazy { intent.getStringExtra(EXTRA_MSISDN) }

    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState, R.layout.activity_connect_with_back_button)

        val fragment = ConnectEnterCodeFragment.create(msisdn)
        replaceRootFragment(fragment as BaseFragment)
    }

    override fun onBackPressed() {
        // There is no super call, so nothing is popped here. The task is instead replaced by the
        // number-entry screen, which reads msisdn under its own EXTRA_MSISDN; both keys hold the
        // same "EXTRA_MSISDN" string.
        ConnectEnterMsisdnActivity.start(this, msisdn)
    }

    @OnClick(R.id.back_button_id) fun clickOnBackButton() {
        onBackPressed()
    }

    companion object {

        /**
         * The private setter keeps the key readable from outside but unchangeable outside this
         * companion.
         */
        var EXTRA_MSISDN = "EXTRA_MSISDN"
            private set

        fun start(context: Activity?, msisdn: String?) {
            // A null context makes the call do nothing.
            if (context != null) {
                val intent = Intent(context, ConnectEnterCodeActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                intent.putExtra(EXTRA_MSISDN, msisdn)
                context.startActivity(intent)
            }
        }
    }
}
