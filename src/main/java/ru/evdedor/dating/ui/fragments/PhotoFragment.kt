/*
 * Shows one image in a zoomable PhotoView and lets the user save it as a PNG. create packs the
 * image path and a Parcelable tap callback into the arguments. onViewCreated starts a Glide load
 * into a target kept in a field, and onDestroyView clears that target. The save action opens a
 * document picker with request code 1. onActivityResult then takes the picked URI, compresses the
 * shown bitmap on an IO thread and keeps a progress dialog up until that work ends.
 */
package ru.evdedor.dating.ui.fragments

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import butterknife.BindView
import butterknife.ButterKnife

import com.beeline.oneplusone.client.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget
import com.bumptech.glide.request.target.Target

import java.io.OutputStream

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormatterBuilder

import ru.evdedor.dating.ui.fragments.base.BaseToolbarFragment

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

import uk.co.senab.photoview.PhotoView

class PhotoFragment: BaseToolbarFragment() {

    /**
     * Read from the arguments on first use, so create must have set them; a missing key gives
     * null.
     */
    private val mPath by lazy {
        arguments?.getString("path")
    }
    private val mCallback by lazy {
        arguments!!.getParcelable<PhotoFragmentCallback>("callback")
    }

    @BindView(R.id.photoView) protected lateinit var photoView: PhotoView

    /**
     * Kept so onDestroyView can clear it, cancelling the load and releasing the image when the
     * view goes away.
     */
    private lateinit var target: Target<GlideDrawable>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            inflater.inflate(R.layout.fragment_photo, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        bind(ButterKnife.bind(this, view))

        target = GlideDrawableImageViewTarget(photoView)
        // Only errors thrown while setting up the request are logged here; failures of the load
        // itself arrive later through Glide. DiskCacheStrategy.ALL keeps both the source and the
        // resized image on disk.
        try {
            val builder = Glide.with(context).load(mPath)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
            builder.into(target)
        } catch (e: Exception) {
            Log.e("PhotoFragment", e.message, e)
        }
        // Every tap on the photo goes to the callback; PhotoViewFragment's pages use it to close
        // the activity.
        photoView.setOnViewTapListener { view, x, y -> mCallback.onClick() }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.menu_fragment_chat_photo, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem) =
            when (item.itemId) {
                R.id.action_save -> {
                    // The user picks where to create the file, with fileName as the proposed name;
                    // request code 1 is what onActivityResult checks for.
                    val intent = Intent(Intent.ACTION_CREATE_DOCUMENT)
                    intent.addCategory(Intent.CATEGORY_OPENABLE)
                    intent.type = "image/png"
                    intent.putExtra(Intent.EXTRA_TITLE, fileName())
                    startActivityForResult(intent, 1)
                    true
                }
                else -> super.onOptionsItemSelected(item)
            }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1 && data != null) {
                val uri = data.data
                if (uri != null) {
                    val drawable = photoView.drawable
                    // Only a bitmap drawable from Glide is saved; any other drawable, or no
                    // drawable yet, makes the action do nothing.
                    if (drawable is GlideBitmapDrawable) {
                        // Compression and writing run on an IO thread. The progress dialog shows
                        // on subscribe and is dismissed on unsubscribe, which follows both success
                        // and error.
                        mSubscription.add(Observable.fromCallable {
                            val bitmap = drawable.bitmap

                            var out: OutputStream? = null
                            try {
                                out = context?.contentResolver?.openOutputStream(uri)
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                            } finally {
                                // Closed even if compression throws; the exception then reaches
                                // the error handler, which logs it.
                                out?.close()
                            }
                        }
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnSubscribe {
                                    showLoadingProgressDialog()
                                }
                                .doOnUnsubscribe {
                                    dismissProgressDialog()
                                }
                                .subscribe({ }, { e -> Log.e("PhotoFragment", e.message, e) }))
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        Glide.clear(target)
        super.onDestroyView()
    }

    interface PhotoFragmentCallback: Parcelable {
        fun onClick()
    }

    /**
     * Base callback with no state: writeToParcel stores nothing and CREATOR always builds a plain
     * PhotoFragmentCallbackAdapter. A callback rebuilt from a Parcel therefore has an empty
     * onClick, and any subclass override is not carried across.
     */
    open class PhotoFragmentCallbackAdapter(): PhotoFragmentCallback {

        constructor(parcel: Parcel) : this() {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun onClick() {
        }

        companion object CREATOR : Parcelable.Creator<PhotoFragmentCallbackAdapter> {
            override fun createFromParcel(parcel: Parcel): PhotoFragmentCallbackAdapter {
                return PhotoFragmentCallbackAdapter(parcel)
            }

            override fun newArray(size: Int): Array<PhotoFragmentCallbackAdapter?> {
                return arrayOfNulls(size)
            }
        }
    }
    
    companion object {

        fun create(path: String, callback: PhotoFragmentCallback): PhotoFragment {
            val fragment = PhotoFragment()
            val args = Bundle()
            args.putString("path", path)
            args.putParcelable("callback", callback)
            fragment.arguments = args
            return fragment
        }
        
        /**
         * Gives IMG_, a four-digit year, two-digit month and day, an underscore, two-digit hour,
         * minute and second, then .png, from the current local time; saves within one second
         * propose the same name.
         */
        private fun fileName() =
                DateTimeFormatterBuilder()
                        .appendLiteral("IMG_")
                        .appendYear(4, 4)
                        .appendMonthOfYear(2)
                        .appendDayOfMonth(2)
                        .appendLiteral('_')
                        .appendHourOfDay(2)
                        .appendMinuteOfHour(2)
                        .appendSecondOfMinute(2)
                        .appendLiteral(".png")
                        .toFormatter()
                        .print(DateTime.now())
    }
}
