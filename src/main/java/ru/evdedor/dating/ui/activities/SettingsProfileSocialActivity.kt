/*
 * Hosts the settings screen for one social network. The Social value travels as a serializable
 * intent extra from startForResult to onCreate, where it is passed into
 * SettingsProfileSocialFragment.create. This activity therefore depends on being launched through
 * startForResult.
 */
package ru.evdedor.dating.ui.activities

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment

import com.beeline.oneplusone.client.R

import ru.evdedor.dating.ui.activities.base.BaseToolbarActivity
import ru.evdedor.dating.ui.fragments.SettingsProfileSocialFragment
import ru.evdedor.dating.utils.Social

class SettingsProfileSocialActivity : BaseToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        onCreate(savedInstanceState, R.layout.activity_settings_profile_social)

        // The non-null cast throws when the extra is missing, so starting this activity without
        // the "extra_social" key crashes here.
        val social = intent.getSerializableExtra("extra_social") as Social
        replaceRootFragment(SettingsProfileSocialFragment.create(social))
    }

    companion object {

        @JvmStatic
        fun startForResult(fragment: Fragment, social: Social, requestCode: Int) {
            val intent = Intent(fragment.context, SettingsProfileSocialActivity::class.java)
            // This key must match the one read in onCreate.
            intent.putExtra("extra_social", social)

            fragment.startActivityForResult(intent, requestCode)
        }
    }
}
