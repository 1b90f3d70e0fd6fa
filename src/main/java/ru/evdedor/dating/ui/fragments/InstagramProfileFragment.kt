/*
 * Abstract base for profile screens that show an Instagram section. Subclasses call initInstagram
 * with the photos, the profile URL and the count, and supply photoType for the gallery adapter.
 * The section is shown only when there are photos or a URL. A connect prompt also appears when the
 * current user has no stored Instagram photos URL. Tapping the prompt opens the authorize
 * activity, and a RESULT_OK reply hides the prompt again.
 */
package ru.evdedor.dating.ui.fragments

import android.app.Activity
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import butterknife.BindView
import butterknife.OnClick

import com.beeline.oneplusone.client.R

import ru.evdedor.dating.ui.activities.InstagramAuthorizeActivity
import ru.evdedor.dating.utils.DividerItemDecoration
import ru.evdedor.dating.utils.InstagramAdapter

abstract class InstagramProfileFragment : ProfileFragment() {

    @BindView(R.id.profile_instagram_layout)
    protected lateinit var instagramLayout: View

    @BindView(R.id.profile_instagram_gallery)
    protected lateinit var instagramGalleryView: RecyclerView

    @BindView(R.id.profile_instagram_count)
    protected lateinit var instagramCountView: TextView

    @BindView(R.id.profile_instagram_connect_layout)
    protected lateinit var instagramConnectLayout: View

    /**
     * Lazy so that the abstract photoType is read only after the subclass is fully constructed.
     */
    private val mAdapter by lazy {
        InstagramAdapter(photoType)
    }

    protected abstract val photoType: PhotoViewFragment.PhotoType

    protected fun initInstagram(instagramPhotos: List<String>, instagramUrl: String?, instagramPhotosCount: Int) {
        // With an empty list and a null or blank URL, nothing is changed, and the section keeps
        // whatever visibility the layout gave it.
        if (instagramPhotos.isNotEmpty() || !instagramUrl.isNullOrBlank()) {
            instagramLayout.visibility = View.VISIBLE

            instagramGalleryView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // The !! throws if the fragment is not attached.
            val divider = ContextCompat.getDrawable(context!!, R.drawable.instagram_gallery_divider)
            // The divider is added once per view, so repeated calls keep the spacing.
            if (instagramGalleryView.itemDecorationCount == 0) {
                instagramGalleryView.addItemDecoration(DividerItemDecoration(divider))
            }
            instagramGalleryView.adapter = mAdapter
            // Clearing first lets repeat calls replace the contents instead of appending. The
            // dummy entry, carrying the URL, goes in before the images.
            mAdapter.run {
                clear()
                addDummy(instagramUrl)
                addImages(instagramPhotos)
            }

            // The count shown comes from the parameter, not from instagramPhotos.size.
            instagramCountView.text = getString(R.string.profile_instagram_count, instagramPhotosCount)

            val photosUrl = loginPrefs.getInstagramPhotosUrl()
            // This only ever shows the prompt; hiding it again happens in onActivityResult after a
            // successful authorization.
            if (photosUrl.isNullOrBlank()) {
                instagramConnectLayout.visibility = View.VISIBLE
            }

            analyticsManager.logViewOtherInstagramPhotos()
        }
    }

    @OnClick(R.id.profile_instagram_connect)
    protected fun onInstagramConnectClick() {
        analyticsManager.logTapIntegrateInstagram(2)
        InstagramAuthorizeActivity.startForResult(this, REQUEST_INSTAGRAM_AUTH)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only RESULT_OK combined with REQUEST_INSTAGRAM_AUTH has an effect; every other code pair
        // is ignored.
        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    REQUEST_INSTAGRAM_AUTH -> instagramConnectLayout.visibility = View.GONE
                }
            }
        }
    }

    companion object {
        private const val REQUEST_INSTAGRAM_AUTH = 0
    }
}
