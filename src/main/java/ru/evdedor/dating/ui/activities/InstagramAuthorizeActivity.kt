/*
 * Hosts InstagramAuthorizeFragment for a result requested by a fragment, and records an analytics
 * event whenever the user leaves with the system back button.
 */
package ru.evdedor.dating.ui.activities

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment

import com.beeline.oneplusone.client.R

import ru.evdedor.dating.ui.activities.base.BaseToolbarActivity
import ru.evdedor.dating.ui.fragments.InstagramAuthorizeFragment

class InstagramAuthorizeActivity : BaseToolbarActivity() {

    companion object {

        @JvmStatic
        fun startForResult(fragment: Fragment, requestCode: Int) {
            fragment.startActivityForResult(Intent(fragment.context, InstagramAuthorizeActivity::class.java), requestCode)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState, R.layout.activity_instagram_authorize)
        replaceRootFragment(InstagramAuthorizeFragment.create())
    }

    override fun onBackPressed() {
        // The event is logged before super, so the tap is recorded before the default back
        // handling runs.
        analyticsManager.logTapInstagramAuthBack()
        super.onBackPressed()
    }
}
