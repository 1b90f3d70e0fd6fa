/*
 * Hosts CreateDiscussionFragment in its own toolbar screen. It is launched only for a result, so
 * the calling fragment receives the outcome in its onActivityResult under the given request code.
 */
package ru.evdedor.dating.ui.activities

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment

import com.beeline.oneplusone.client.R

import ru.evdedor.dating.ui.activities.base.BaseToolbarActivity
import ru.evdedor.dating.ui.fragments.CreateDiscussionFragment

class CreateDiscussionActivity : BaseToolbarActivity() {

    companion object {

        fun startForResult(fragment: Fragment, requestCode: Int) {
            // Starting through the fragment rather than its activity routes the result back to
            // that fragment.
            fragment.startActivityForResult(Intent(fragment.context, CreateDiscussionActivity::class.java), requestCode)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState, R.layout.activity_create_discussion)
        replaceRootFragment(CreateDiscussionFragment.create())
    }

}
