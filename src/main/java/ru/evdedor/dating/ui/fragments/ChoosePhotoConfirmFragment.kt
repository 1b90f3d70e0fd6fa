/*
 * Shows a picked photo for confirmation and, when the user taps done, returns it to the hosting
 * activity. create stores the Uri and the deleteAfterSave flag in the arguments, and the lazy
 * fields read them back. Glide decodes the Uri as a bitmap into a target kept in a field, so
 * onDestroyView can clear that same request. On done, the Uri and the flag go into the activity
 * result as RESULT_OK, and the activity finishes.
 */
package ru.evdedor.dating.ui.fragments

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import butterknife.BindView
import butterknife.ButterKnife
import com.beeline.oneplusone.client.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.bumptech.glide.request.target.Target
import ru.evdedor.dating.ui.fragments.base.BaseFragment
import ru.evdedor.dating.ui.fragments.base.BaseToolbarFragment

class ChoosePhotoConfirmFragment : BaseToolbarFragment() {

    @BindView(R.id.photoView)
    lateinit var mPhotoView: ImageView

    /**
     * The argument key must match the one create uses; this is null if the fragment was built
     * without arguments.
     */
    private val mUri by lazy { arguments?.getParcelable<Uri>("uri") }
    /**
     * This is a nullable Boolean, because arguments may be absent; create stores it under the
     * "temp" key.
     */
    private val mDeleteAfterSave by lazy { arguments?.getBoolean("temp") }
    private lateinit var target: Target<Bitmap>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_choose_photo_confirm, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val unbinder = ButterKnife.bind(this, view)
        bind(unbinder)
        // The target is held in a field so that onDestroyView clears the same Glide request that
        // loads it here.
        target = BitmapImageViewTarget(mPhotoView)
        Glide.with(context)
                .load(mUri)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(target)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.menu_done_choose_confirm_photo, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_done -> {
                val data = Intent()
                data.data = mUri
                // The flag goes back under the same "temp" key it was stored under, for the caller
                // to read.
                data.putExtra("temp", mDeleteAfterSave)
                activity?.setResult(Activity.RESULT_OK, data)
                activity?.finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroyView() {
        // The Glide request is cleared before super tears down the view, so no load is left bound
        // to mPhotoView.
        Glide.clear(target)
        super.onDestroyView()
    }

    companion object {
        /**
         * The keys written here are the same ones mUri and mDeleteAfterSave read.
         */
        fun create(uri: Uri, deleteAfterSave: Boolean): BaseFragment {
            val fragment = ChoosePhotoConfirmFragment()
            val args = Bundle()
            args.putParcelable("uri", uri)
            args.putBoolean("temp", deleteAfterSave)
            fragment.arguments = args
            return fragment
        }
    }
}
