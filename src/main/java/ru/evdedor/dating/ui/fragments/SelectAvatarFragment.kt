/*
 * Lets the user pick an avatar during registration, preview it cropped to a circle, and upload it
 * before moving on. Tapping either avatar control opens a picture dialog whose callback stores the
 * chosen Uri in mPhotoUri and toggles which of the select and done buttons is visible. The done
 * button clears registration progress, then either goes straight to the post-splash screen when no
 * photo is held or uploads the file. The upload observer appends the returned url to the stored
 * photo list and finishes the activity on success.
 */
package ru.evdedor.dating.ui.fragments

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.ImageView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.beeline.oneplusone.client.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.BitmapImageViewTarget

import java.io.File
import java.util.UUID

import jp.wasabeef.glide.transformations.CropCircleTransformation
import jp.wasabeef.glide.transformations.CropTransformation

import retrofit.mime.TypedFile

import ru.evdedor.dating.analytics.Event
import ru.evdedor.dating.api.responses.AddPhotoResponse
import ru.evdedor.dating.loaders.result.LoaderResult
import ru.evdedor.dating.ui.activities.PostSplashActivity
import ru.evdedor.dating.ui.fragments.base.BaseFragment
import ru.evdedor.dating.ui.fragments.base.BaseToolbarFragment
import ru.evdedor.dating.ui.fragments.dialog.TakePictureFragment
import ru.evdedor.dating.utils.ObserverAdapter

/**
 * Экран выбора аватара
 */
class SelectAvatarFragment : BaseToolbarFragment() {

    /**
     * Tag under which the picture dialog is added to the child fragment manager.
     */
    private val TAG = "take_picture"
    /**
     * Fallback when the path has no extension, so such a path yields a name like "<uuid>.jpg".
     */
    private val DEFAULT_EXTENSION = "jpg"

    /**
     * Lazy because getString needs an attached context; the title is resolved on first read.
     */
    override val actionBarTitle: String by lazy { getString(R.string.select_avatar_fragment_title) }

    @BindView(R.id.photo_view)
    lateinit var mPhotoView: ImageView
    @BindView(R.id.select_avatar_button)
    lateinit var mSelectPhotoButton: View
    @BindView(R.id.done_button)
    lateinit var mDoneButton: View

    /**
     * Путь к фотографии выбранной пользователем
     */
    private var mPhotoUri: Uri? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_select_avatar, container, false)
    }

    /**
     * The up arrow is shown only while registration is still marked as in progress.
     */
    override fun onViewCreated(fragmentView: View, savedInstanceState: Bundle?) {
        bind(ButterKnife.bind(this, fragmentView))
        actionBar?.let {
            it.setDisplayHomeAsUpEnabled(loginPrefs.isRegistrationInProgress())
        }
    }

    @OnClick(R.id.select_avatar_layout)
    fun onClickSelectAvatar() {
        // The flag is true after a successful pick and false again after delete.
        val dialog = TakePictureFragment.create(mPhotoUri != null)
        dialog.setTakePictureCallback(object : TakePictureFragment.TakePictureCallback {
            override fun onSuccess(uri: Uri) {
                dialog.dismissAllowingStateLoss()
                mPhotoUri = uri
                initImageView(uri)
                mSelectPhotoButton.visibility = View.GONE
                mDoneButton.visibility = View.VISIBLE
            }

            override fun delete() {
                dialog.dismissAllowingStateLoss()
                mPhotoUri = null
                mPhotoView.setImageResource(R.drawable.ic_avatar_none)
                mSelectPhotoButton.visibility = View.VISIBLE
                mDoneButton.visibility = View.GONE
            }
        })
        dialog.show(childFragmentManager, TAG)
    }

    @OnClick(R.id.done_button)
    fun onClickDone() {
        // Progress is cleared before either branch, so it stays cleared even if the upload later
        // fails.
        loginPrefs.updateRegistrationProgress(false)
        analyticsManager.logTapRegistrationEnd(mPhotoUri != null)
        if (mPhotoUri == null) {
            PostSplashActivity.start(activity, true)
        } else {
            sendPhoto(mPhotoUri)
        }
    }

    @OnClick(R.id.select_avatar_button)
    fun onClickSelectAvatarButton() {
        // The select button and the avatar layout open the same dialog.
        onClickSelectAvatar()
    }

    private fun sendPhoto(path: Uri?) {
        // If the token or user id is missing, nothing is sent and no progress dialog appears.
        if (path != null) {
            val token = authPrefs.accessToken
            val userId = loginPrefs.getId()
            if (token != null && userId != null) {
                // The uri's path is read as a local file path for the upload body.
                val photo = TypedFile(mimeType(path), File(path.path))
                val ext = MimeTypeMap.getFileExtensionFromUrl(path.path)
                // A random name keeps the source extension, e.g. extension "png" gives
                // "<uuid>.png".
                val photoName = "${UUID.randomUUID()}.${if (ext.isNullOrEmpty()) DEFAULT_EXTENSION else ext}"
                // The waiting dialog opens on subscribe and closes on unsubscribe.
                val subscription = newApi.addPhoto(token, userId, photoName, photo)
                        .doOnSubscribe(showWaitingProgressDialog)
                        .doOnUnsubscribe(dismissProgressDialog)
                        .subscribe(mAddPhotoObserver)
                // Kept in mSubscription alongside the fragment's other subscriptions.
                mSubscription.add(subscription)
            }
        }
    }

    private fun initImageView(photo: Uri) {
        analyticsManager.logEvent(Event.PHOTO_CHOSED_REGISTRATION)

        // The current drawable stays as placeholder until the new bitmap arrives, which is cropped
        // to the view's size and then to a circle.
        Glide.with(context)
                .load(photo)
                .asBitmap()
                .placeholder(mPhotoView.drawable)
                .transform(CropTransformation(Glide.get(context).bitmapPool, mPhotoView.width, mPhotoView.height),
                        CropCircleTransformation(Glide.get(context).bitmapPool))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(BitmapImageViewTarget(mPhotoView))
    }

    /**
     * Returns an empty string when the extension is not known to MimeTypeMap.
     */
    private fun mimeType(path: Uri): String {
        val extension = MimeTypeMap.getFileExtensionFromUrl(path.path)
        val mimeTypeMap = MimeTypeMap.getSingleton()
        val mimeType = if (mimeTypeMap.hasExtension(extension)) mimeTypeMap.getMimeTypeFromExtension(extension) else null
        return mimeType ?: ""
    }

    private val mAddPhotoObserver = object : ObserverAdapter<AddPhotoResponse>() {

        override fun onNext(result: AddPhotoResponse) {
            // Only OK and FAILED are handled; any other status is ignored.
            val loaderResult = LoaderResult.getResult(result)
            when (loaderResult) {
                LoaderResult.OK -> {
                    // The new url is appended to the stored list, which is then written back.
                    val photos = loginPrefs.getPhotos()
                    photos.add(result.url)
                    loginPrefs.updatePhotos(photos)
                    PostSplashActivity.start(activity, null)
                    activity?.finish()
                }
                LoaderResult.FAILED -> {
                    // The failure is logged before the shared error handling runs.
                    analyticsManager.logRegistarionFail()
                    onLoadFailed(loaderResult, false, false)
                }
                else -> {
                }
            }
        }
    }

    companion object {

        /**
         * Returns the base type so callers need not know this class.
         */
        fun create(): BaseFragment = SelectAvatarFragment()
    }
}
