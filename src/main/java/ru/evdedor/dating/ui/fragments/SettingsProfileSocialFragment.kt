/*
 * Shows the photo albums of one social network account and lets the user pick a single photo,
 * which is returned to the hosting activity as the data URI of a RESULT_OK Intent before that
 * activity finishes. The fragment reads its network from its arguments, requests the albums
 * through the API once the view is bound, and feeds them into an inner adapter. The adapter keeps
 * two fixed rows first, profile then wall, filled from albums with matching names. The remaining
 * albums follow, newest first. Each photo cell is a square one third of the screen width.
 */
package ru.evdedor.dating.ui.fragments

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.content.Intent
import android.widget.GridLayout
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import com.beeline.oneplusone.client.R
import com.facebook.AccessToken
import com.vk.sdk.VKAccessToken

import ru.evdedor.dating.api.responses.GetPhotosResponse
import ru.evdedor.dating.loaders.result.LoaderResult
import ru.evdedor.dating.ui.fragments.base.BaseFragment
import ru.evdedor.dating.ui.fragments.base.BaseToolbarFragment
import ru.evdedor.dating.utils.ObserverAdapter
import ru.evdedor.dating.utils.Social
import ru.evdedor.dating.widget.CheckableImageView

class SettingsProfileSocialFragment : BaseToolbarFragment() {

    /**
     * Lazy, so the arguments are read only after the fragment has been created; any network other
     * than the three handled gives an empty title.
     */
    override val actionBarTitle: String by lazy {
        when (mSocial) {
            Social.FB -> getString(R.string.fragment_settings_profile_social_fb)
            Social.VK -> getString(R.string.fragment_settings_profile_social_vk)
            Social.OK -> getString(R.string.fragment_settings_profile_social_ok)
            else -> ""
        }
    }

    /**
     * Throws if the fragment was not built through create: null arguments fail on the !!, and a
     * missing key fails the cast to non-null Social.
     */
    private val mSocial: Social by lazy { arguments!!.getSerializable("extra_social") as Social }
    /**
     * Computed once, on first use, and needs an attached context; for example, a 1080 px wide
     * screen gives 360 px cells, so three fit across.
     */
    private val mSize: Int by lazy {
        val wm = context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val metrics = DisplayMetrics()
        display.getMetrics(metrics)
        metrics.widthPixels / 3
    }

    /**
     * Lazy because the adapter's initializer reads the fragment's context, which is only available
     * once attached.
     */
    private val mAdapter: ProfileAlbumsAdapter by lazy { ProfileAlbumsAdapter() }

    @BindView(R.id.profile_albums) lateinit var profileAlbums: RecyclerView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_settings_profile_social, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Binding must happen before profileAlbums is touched; the unbinder is handed to the base
        // fragment.
        val unbinder = ButterKnife.bind(this, view)
        bind(unbinder)
        profileAlbums.layoutManager = LinearLayoutManager(context)
        // The lazy adapter outlives the view, so clearing here keeps a recreated view from showing
        // duplicate albums.
        mAdapter.clear()
        profileAlbums.adapter = mAdapter
        loadPhotos()
    }

    /**
     * Nothing is requested unless both the app's own auth token and the chosen network's access
     * token are present; the list then keeps only the two empty fixed rows.
     */
    private fun loadPhotos() {
        val authToken = authPrefs.accessToken
        if (authToken != null) {
            val accessToken = when (mSocial) {
                Social.FB -> AccessToken.getCurrentAccessToken()?.token
                Social.VK -> VKAccessToken.currentToken()?.accessToken
                Social.OK -> authPrefs.okAccessToken
                else -> null
            }
            if (accessToken != null) {
                // Only the OK network sends a session secret key with the request.
                val secretToken = if (mSocial == Social.OK) authPrefs.okSessionSecretKey else null
                // The subscription is tracked in mSubscription; the progress dialog is shown on
                // subscribe and dismissed on unsubscribe.
                mSubscription.add(newApi.getPhotos(authToken, mSocial, accessToken, secretToken)
                        .doOnSubscribe(showWaitingProgressDialog)
                        .doOnUnsubscribe(dismissProgressDialog)
                        .subscribe(object : ObserverAdapter<GetPhotosResponse>() {

                            override fun onNext(result: GetPhotosResponse) {
                                // FAILED is reported through onLoadFailed, and any other non-OK
                                // result is ignored.
                                when (LoaderResult.getResult(result)) {
                                    LoaderResult.FAILED -> onLoadFailed(LoaderResult.FAILED, false, true)
                                    // Sorting by createdAt descending before the loop fixes the
                                    // order in which the non-fixed albums are appended.
                                    LoaderResult.OK -> result.response?.albums
                                            ?.sortedByDescending { it.createdAt }
                                            ?.let {
                                                loop@ for (album in it) {
                                                    // Wall and profile photos go into the fixed first two albums
                                                    when (album.name) {
                                                        "Стена" -> {
                                                            album.photos?.let { mAdapter.fillWall(it) }
                                                            // Skipping addAlbum keeps these albums from also
                                                            // appearing as ordinary rows; if their photos are
                                                            // null, the fixed row stays empty.
                                                            continue@loop
                                                        }

                                                        "Профиль" -> {
                                                            album.photos?.let { mAdapter.fillProfile(it) }
                                                            continue@loop
                                                        }
                                                    }

                                                    // Photos may be null here, in which case the row
                                                    // shows only its title.
                                                    mAdapter.addAlbum(Album(album.name, album.photos))
                                                }
                                            }

                                    else -> {
                                    }
                                }
                            }
                        }))
            }
        }
    }

    /**
     * Photos are mutable so the fixed rows can be refilled or emptied in place without replacing
     * the Album.
     */
    private class Album(val title: String, var photos: List<String>? = null)

    private inner class ProfileAlbumsAdapter : RecyclerView.Adapter<ProfileAlbum>() {

        /**
         * These index into mAlbums, where the initializer inserts the profile album at 0 and then
         * the wall album at 1.
         */
        private var PROFILE_INDEX = 0
        private val WALL_INDEX = 1

        private val mInflater = LayoutInflater.from(context)
        private val mAlbums: ArrayList<Album> = arrayListOf<Album>().apply {
            this.add(PROFILE_INDEX, Album(this@SettingsProfileSocialFragment.context!!.getString(R.string.album_profile_title)))
            this.add(WALL_INDEX, Album(this@SettingsProfileSocialFragment.context!!.getString(R.string.album_wall_title)))
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProfileAlbum =
                ProfileAlbum(mInflater.inflate(R.layout.list_item_profile_social, parent, false))

        override fun onBindViewHolder(holder: ProfileAlbum, position: Int) {
            val album = mAlbums[position]
            holder.titleView.text = album.title
            // An album whose photos are still null shows no photos.
            holder.photosView.removeAllViews()
            album.photos?.let {
                addPhotos(holder.photosView, it)
            }
        }

        override fun getItemCount(): Int = mAlbums.size

        /**
         * Restores the list to just the two fixed rows without photos; for example, five rows
         * become two, with rows 0 and 1 reported as changed and three rows removed from position
         * 2.
         */
        fun clear() {
            mAlbums[PROFILE_INDEX].photos = null
            mAlbums[WALL_INDEX].photos = null

            val position = 2
            // The size is captured before the removals so that the removed count is correct.
            val itemCount = mAlbums.size

            while (mAlbums.size > position) {
                mAlbums.removeAt(position)
            }
            notifyItemRangeChanged(0, position)
            notifyItemRangeRemoved(position, itemCount - position)
        }

        fun addAlbum(album: Album) {
            mAlbums.add(album)
            notifyItemInserted(mAlbums.size - 1)
        }

        fun fillProfile(photos: List<String>) {
            // The list is copied, so later changes to the response's list do not alter this row.
            mAlbums[PROFILE_INDEX].photos = ArrayList(photos)
            notifyItemChanged(PROFILE_INDEX)
        }

        fun fillWall(photos: List<String>) {
            mAlbums[WALL_INDEX].photos = ArrayList(photos)
            notifyItemChanged(WALL_INDEX)
        }

        /**
         * Checking any photo ends the activity with that photo's URL as the result data; a null
         * imageUrl does nothing.
         */
        private fun addPhotos(viewGroup: ViewGroup, images: List<String>) {
            for (image in images) {
                val v = CheckableImageView(context, image)
                v.layoutParams = ViewGroup.LayoutParams(mSize, mSize)
                v.checkedChangeListener = CheckableImageView.OnCheckedChangeListener {
                    v.imageUrl?.let {
                        val data = Intent().apply { this.data = Uri.parse(it) }
                        activity?.setResult(Activity.RESULT_OK, data)
                        activity?.finish()
                    }
                }
                viewGroup.addView(v)
            }
        }
    }

    /**
     * Binds the title and photo grid once per holder, so onBindViewHolder only resets their
     * contents.
     */
    class ProfileAlbum(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @BindView(R.id.title) lateinit var titleView: TextView
        @BindView(R.id.photos) lateinit var photosView: GridLayout

        init {
            ButterKnife.bind(this, itemView)
        }
    }

    companion object {

        /**
         * Stores the network under the same key that mSocial reads back.
         */
        fun create(social: Social): BaseFragment = SettingsProfileSocialFragment().apply {
            arguments = Bundle().also { it.putSerializable("extra_social", social) }
        }
    }
}
