/*
 * Shows a full-screen dialog where the user takes a camera photo or picks one from storage, crops
 * it with UCrop, and passes the cropped Uri to a registered callback. Each action first checks its
 * permission; if the permission is missing, onRequestPermissionsResult restarts the same action
 * once it is granted. A camera shot is written to a temp file whose Uri is kept in mPhotoUri and
 * in the saved state, so the result still finds it if the fragment is recreated. A picked image is
 * cropped into a new temp file, and an optional delete button forwards to the callback's delete.
 */
package ru.evdedor.dating.ui.fragments.dialog

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import java.io.File

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.beeline.oneplusone.client.R
import com.yalantis.ucrop.UCrop

import ru.evdedor.dating.utils.TakePictureUtils
import ru.evdedor.dating.utils.UCropUtils
import ru.evdedor.dating.utils.Utils

import rx.subscriptions.CompositeSubscription

class TakePictureFragment : BaseDialogFragment() {

    /**
     * Bound in onViewCreated; made visible only when mWithDelete is true, otherwise its visibility
     * comes from the layout.
     */
    @BindView(R.id.delete_current)
    protected lateinit var deleteView: View

    /**
     * Read from the "delete" argument in onCreate; false when the fragment has no arguments.
     */
    private var mWithDelete: Boolean = false

    /**
     * Kept only in memory and not in the saved state, so after recreation it stays null until set
     * again, and results reach no one.
     */
    private var takePictureCallback: TakePictureCallback? = null
    /**
     * Cleared in onDestroyView so nothing held here outlives the view.
     */
    private val mSubscription = CompositeSubscription()
    /**
     * Camera output target; when the camera returns, the same Uri is both the source and the
     * destination of the crop.
     */
    private var mPhotoUri: Uri? = null

    fun setTakePictureCallback(takePictureCallback: TakePictureCallback?) {
        this.takePictureCallback = takePictureCallback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.Theme_TransparentDialog)
        val arguments = arguments
        mWithDelete = arguments?.getBoolean("delete") ?: false
        // Restores the capture target, because the fragment can be recreated while the camera app
        // is in front.
        mPhotoUri = savedInstanceState?.getParcelable<Uri>(KEY_PHOTO_URI)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(KEY_PHOTO_URI, mPhotoUri)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_take_picture, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Must run before deleteView is touched; reading the lateinit field unbound throws.
        ButterKnife.bind(this, view)
        if (mWithDelete) {
            deleteView.visibility = View.VISIBLE
        }
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            val window = dialog.window
            if (window != null) {
                // Stretches the dialog window to the whole screen; the window only exists once the
                // dialog has been created, which is why this is done in onStart.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
        }
    }

    override fun onDestroyView() {
        mSubscription.clear()
        super.onDestroyView()
    }

    @OnClick(R.id.take_photo)
    fun takePhotoClick() {
        // Throws if the fragment is detached; the click only arrives while the view is attached.
        val context = context!!
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // The answer comes back asynchronously to onRequestPermissionsResult with
            // REQUEST_PERMISSION_CAMERA.
            requestPermissions(
                    arrayOf(Manifest.permission.CAMERA), REQUEST_PERMISSION_CAMERA)
        } else {
            makePhoto()
        }
    }

    @OnClick(R.id.choose_photo)
    fun choosePhotoClick() {
        val context = context!!
        if (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                    REQUEST_PERMISSION_READ_EXTERNAL_STORAGE)
        } else {
            TakePictureUtils.choosePhoto(this, CHOOSE_PHOTO_REQUEST)
        }
    }

    @OnClick(R.id.delete_current)
    fun deleteCurrentClick() {
        takePictureCallback?.delete()
    }

    /**
     * Only the first grant is checked because each request asks for one permission; a denial or an
     * empty array (a cancelled request) does nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == REQUEST_PERMISSION_READ_EXTERNAL_STORAGE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                TakePictureUtils.choosePhoto(this, CHOOSE_PHOTO_REQUEST)
            }
        } else if (requestCode == REQUEST_PERMISSION_CAMERA) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                makePhoto()
            }
        }
    }

    private fun makePhoto() {
        // If no temp file can be made, the click silently does nothing and mPhotoUri keeps its old
        // value.
        val tempFile = Utils.getTempFile(context, "photo", ".jpg")
        if (tempFile != null) {
            mPhotoUri = Uri.fromFile(tempFile)
            TakePictureUtils.imageCapture(this, mPhotoUri, MAKE_PHOTO_REQUEST)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed results are ignored for all three request codes.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == UCrop.REQUEST_CROP) {
                if (data != null) {
                    val uri = UCrop.getOutput(data)
                    if (uri != null) {
                        takePictureCallback?.onSuccess(uri)
                    }
                }
            } else if (requestCode == MAKE_PHOTO_REQUEST) {
                mPhotoUri?.let {
                    // Source and destination are the same Uri, so the crop overwrites the captured
                    // photo; the crop result comes back as UCrop.REQUEST_CROP.
                    val crop = UCrop.of(it, it).withOptions(UCropUtils.options)
                    crop.start(context!!, this)
                }
            } else if (requestCode == CHOOSE_PHOTO_REQUEST && data != null) {
                // Paths returned by the picker that TakePictureUtils.choosePhoto started; only the
                // first entry is used.
                val paths = data.getStringArrayListExtra("select_result")
                if (paths != null) {
                    paths.firstOrNull()?.let { path ->
                        var ext = MimeTypeMap.getFileExtensionFromUrl(path)
                        if (ext.isEmpty()) {
                            ext = "jpg"
                        }
                        val tempFile = Utils.getTempFile(context, "photo", ".$ext")
                        if (tempFile != null) {
                            // Crops into a fresh temp file, so the picked original is left
                            // untouched.
                            val crop = UCrop.of(Uri.fromFile(File(path)), Uri.fromFile(tempFile))
                                    .withOptions(UCropUtils.options)
                            crop.start(context!!, this)
                        }
                    }
                }
            }
        }
    }

    /**
     * onSuccess receives the cropped output Uri; delete is called by the delete button.
     */
    interface TakePictureCallback {
        fun onSuccess(uri: Uri)

        fun delete()
    }

    companion object {

        private const val KEY_PHOTO_URI = "photo_uri"
        /**
         * Activity result codes; these may equal the permission codes below because the two kinds
         * arrive through separate callbacks.
         */
        private var MAKE_PHOTO_REQUEST = 1
        private var CHOOSE_PHOTO_REQUEST = 2

        private var REQUEST_PERMISSION_READ_EXTERNAL_STORAGE = 1
        private var REQUEST_PERMISSION_CAMERA = 2

        /**
         * withDelete is stored in the arguments, which survive recreation, unlike a constructor
         * parameter.
         */
        fun create(withDelete: Boolean): TakePictureFragment {
            val fragment = TakePictureFragment()
            val args = Bundle()
            args.putBoolean("delete", withDelete)
            fragment.arguments = args
            return fragment
        }
    }
}
