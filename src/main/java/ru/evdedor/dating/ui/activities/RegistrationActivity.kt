/*
 * Hosts the registration screen. start opens it on top of the given activity with no flags or
 * extras, and onCreate fills the layout with RegistrationFragment.
 */
package ru.evdedor.dating.ui.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.beeline.oneplusone.client.R

import ru.evdedor.dating.ui.activities.base.BaseToolbarActivity
import ru.evdedor.dating.ui.fragments.RegistrationFragment

class RegistrationActivity : BaseToolbarActivity() {

    companion object {

        fun start(activity: Activity) {
            val intent = Intent(activity, RegistrationActivity::class.java)
            activity.startActivity(intent)
        }

    }

    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState, R.layout.activity_registration)
        replaceRootFragment(RegistrationFragment.create())
    }

}
