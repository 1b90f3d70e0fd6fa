/*
 * Hosts the profile settings screen by inflating its layout through the base class's two-argument
 * onCreate and installing a SettingsProfileFragment as the root fragment.
 */
package ru.evdedor.dating.ui.activities

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment

import com.beeline.oneplusone.client.R

import ru.evdedor.dating.ui.activities.base.BaseToolbarActivity
import ru.evdedor.dating.ui.fragments.SettingsProfileFragment

class SettingsProfileActivity : BaseToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?){
        onCreate(savedInstanceState, R.layout.activity_settings_profile)

        replaceRootFragment(SettingsProfileFragment.create())
    }

    companion object {

        @JvmStatic
        fun startForResult(fragment: Fragment, requestCode: Int) {
            fragment.startActivityForResult(Intent(fragment.context, SettingsProfileActivity::class.java), requestCode)
        }
    }
}
