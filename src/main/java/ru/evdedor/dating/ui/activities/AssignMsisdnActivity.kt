/*
 * Hosts the phone-number assignment fragment and passes its outcome back to the caller. start
 * launches it for a result and also stores the request code as an extra, which onCreate hands to
 * the fragment. Any child result then finishes this screen.
 */
package ru.evdedor.dating.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.beeline.oneplusone.client.R

import ru.evdedor.dating.ui.activities.base.BaseToolbarActivity
import ru.evdedor.dating.ui.fragments.AssignMsisdnFragment

class AssignMsisdnActivity : BaseToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState, R.layout.activity_authorize_with_msisdn)
        // Falls back to -1 when the activity was started without the extra, so the fragment still
        // receives a value.
        val requestCode = intent.getIntExtra(EXTRA_REQUEST_CODE, -1)

        replaceRootFragment(AssignMsisdnFragment.create(requestCode))
    }

    /**
     * Any child result closes this screen; only RESULT_OK is forwarded, otherwise the caller
     * receives Android's default RESULT_CANCELED.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) {
            setResult(Activity.RESULT_OK)
        }
        finish()
    }

    companion object {

        private val EXTRA_REQUEST_CODE = "EXTRA_REQUEST_CODE"

        fun start(context: Activity, requestCode: Int) {
            val intent = Intent(context, AssignMsisdnActivity::class.java)
            intent.putExtra(EXTRA_REQUEST_CODE, requestCode)
            context.startActivityForResult(intent, requestCode)
        }
    }
}
