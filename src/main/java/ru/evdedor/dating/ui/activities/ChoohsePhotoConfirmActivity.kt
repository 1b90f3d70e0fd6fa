/*
 * Hosts ChoosePhotoConfirmFragment for one photo Uri and is started for a result from a fragment.
 * The Uri and the delete-after-save flag travel as the "uri" and "temp" extras and are handed
 * straight to the fragment.
 */
package ru.evdedor.dating.ui.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment

import com.beeline.oneplusone.client.R

import ru.evdedor.dating.ui.activities.base.BaseToolbarActivity
import ru.evdedor.dating.ui.fragments.ChoosePhotoConfirmFragment

class ChoohsePhotoConfirmActivity : BaseToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState, R.layout.activity_choose_photo_confirm)

        // Unlike the casts in the other activities, this read yields null instead of throwing when
        // "uri" is missing. "temp" defaults to false.
        val uri = intent.getParcelableExtra<Uri>("uri")
        val deleteAfterSave = intent.getBooleanExtra("temp", false)

        replaceRootFragment(ChoosePhotoConfirmFragment.create(uri, deleteAfterSave))
    }

    companion object {

        @JvmStatic
        fun startForResult(fragment: Fragment, requestCode: Int, uri: Uri, deleteAfterSave: Boolean) {
            val intent = Intent(fragment.context, ChoohsePhotoConfirmActivity::class.java)
            intent.putExtra("uri", uri)
            intent.putExtra("temp", deleteAfterSave)
            fragment.startActivityForResult(intent, requestCode)
        }
    }

}
