/*
 * Entry screen for logging in by phone number. It is started without extras or a result request,
 * and onCreate only installs a newly created AuthorizeWithMsisdnFragment as the root fragment.
 */
package ru.evdedor.dating.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.beeline.oneplusone.client.R

import ru.evdedor.dating.ui.activities.base.BaseToolbarActivity
import ru.evdedor.dating.ui.fragments.AuthorizeWithMsisdnFragment

class AuthorizeWithMsisdnActivity : BaseToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState, R.layout.activity_authorize_with_msisdn)
        replaceRootFragment(AuthorizeWithMsisdnFragment.create())
    }

    companion object {
        fun start(context: Activity) {
            context.startActivity(Intent(context, AuthorizeWithMsisdnActivity::class.java))
        }
    }
}
