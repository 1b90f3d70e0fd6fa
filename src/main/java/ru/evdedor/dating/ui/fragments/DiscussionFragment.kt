/*
 * Shows user conversations as clustered markers on a map, with a scrolling list of the same
 * conversations below it. Conversations come from conversationApi into ConversationsAdapter. Each
 * change to the adapter rebuilds mQuadTree from a copy of its items and calls showMarkers.
 * showMarkers can draw only once onMapReady has set mGoogleMap and a load has set mQuadTree.
 * Tapping a marker fills bottomListView with that cluster's conversations. Results from the
 * create, comment and profile screens, and push broadcasts, either reload the whole list or
 * re-fetch or drop one conversation, then redraw the markers the same way.
 */
package ru.evdedor.dating.ui.fragments

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.location.Location
import android.os.BadParcelableException
import android.os.Bundle
import android.provider.Settings
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.beeline.oneplusone.client.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.bumptech.glide.request.target.Target
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.nineoldandroids.animation.Animator
import com.nineoldandroids.animation.AnimatorListenerAdapter

import jp.wasabeef.glide.transformations.CropCircleTransformation
import jp.wasabeef.glide.transformations.CropTransformation

import ru.evdedor.dating.analytics.Event
import ru.evdedor.dating.api.responses.Conversation
import ru.evdedor.dating.api.responses.ConversationResponse
import ru.evdedor.dating.api.responses.ConversationsResponse
import ru.evdedor.dating.api.responses.PostRatesResponse
import ru.evdedor.dating.api.responses.content.UserContent
import ru.evdedor.dating.cluster.QuadTree
import ru.evdedor.dating.cluster.QuadTreeUtils
import ru.evdedor.dating.db.ChatUser
import ru.evdedor.dating.db.HeartUser
import ru.evdedor.dating.loaders.result.LoaderResult
import ru.evdedor.dating.prefs.SubscriptionPrefsImpl
import ru.evdedor.dating.receiver.BaseBroadcastReceiver
import ru.evdedor.dating.ui.activities.ChatProfileActivity
import ru.evdedor.dating.ui.activities.CommentDiscussionActivity
import ru.evdedor.dating.ui.activities.CreateDiscussionActivity
import ru.evdedor.dating.ui.activities.DiscussionProfileActivity
import ru.evdedor.dating.ui.activities.SettingsProfileActivity
import ru.evdedor.dating.ui.activities.base.BaseGcmNewActivity
import ru.evdedor.dating.ui.fragments.CommentDiscussionFragment.Command
import ru.evdedor.dating.ui.fragments.base.BaseFragment
import ru.evdedor.dating.ui.fragments.base.BaseTabLayoutFragment
import ru.evdedor.dating.ui.fragments.dialog.AlertDialogFragment
import ru.evdedor.dating.ui.fragments.dialog.CreateAlertDialogFragment
import ru.evdedor.dating.ui.fragments.dialog.FirstDiscussionDialogFragment
import ru.evdedor.dating.utils.DividerItemDecoration
import ru.evdedor.dating.utils.HeightAnimation
import ru.evdedor.dating.utils.InAppBadgeHelper
import ru.evdedor.dating.utils.LocationHelper
import ru.evdedor.dating.utils.ObserverAdapter
import ru.evdedor.dating.utils.PhotoUtils
import ru.evdedor.dating.utils.PushConversationComment
import ru.evdedor.dating.utils.PushNewConversation
import ru.evdedor.dating.utils.Rate
import ru.evdedor.dating.utils.RateObserver
import ru.evdedor.dating.utils.StartOffsetItemDecoration
import ru.evdedor.dating.widget.CommentView
import ru.evdedor.dating.widget.DiscussionListView
import ru.evdedor.dating.widget.LikeView
import ru.evdedor.dating.widget.TabsSwitcher

import rx.functions.Action1

/**
 * Main Discussion Fragment
 */
class DiscussionFragment : BaseTabLayoutFragment() {

    /**
     * Holds the slide-out animation started by hideList, so hideList ignores calls made while it
     * is still running and onDestroyView can stop it.
     */
    private var yoyoController: YoYo.YoYoString? = null
    /**
     * Tag for the log entry written when the map view fails to save its state.
     */
    private val TAG = javaClass.name

    /**
     * These views are filled by ButterKnife.bind in onViewCreated; reading any of them before that
     * throws, since they are lateinit.
     */
    @BindView(R.id.list)
    lateinit var listView: RecyclerView
    @BindView(R.id.discussionBottomView)
    lateinit var discussionBottomView: View
    @BindView(R.id.swipeRefreshView)
    lateinit var swipeRefreshView: SwipeRefreshLayout
    @BindView(R.id.discussionEmptyView)
    lateinit var discussionEmptyView: View
    @BindView(R.id.bottomListView)
    lateinit var bottomListView: DiscussionListView
    @BindView(R.id.showListView)
    lateinit var showListView: View
    @BindView(R.id.mapView)
    lateinit var mapView: MapView
    @BindView(R.id.tabs)
    lateinit var tabsSwitcher: TabsSwitcher

    /**
     * Null until the first successful load, and showMarkers draws nothing while it is null. It is
     * always rebuilt whole from mAdapter.items() rather than updated in place.
     */
    internal var mQuadTree: QuadTree<Conversation>? = null

    /**
     * Map markers
     */
    private val mMarkers = HashMap<Marker, QuadTree.QuadTreeNode<Conversation>>()

    /**
     * Created on first access in onViewCreated, and kept on the fragment instance, so it outlives
     * a destroyed and recreated view; onViewCreated clears it for that reason.
     */
    internal val mAdapter: ConversationsAdapter by lazy { ConversationsAdapter() }

    /**
     * Lazy because resources can only be read once the fragment is attached. hideList zooms one
     * level past this value.
     */
    private val mDefaultZoom: Float by lazy { resources.getInteger(R.integer.discussion_map_camera_zoom).toFloat() }

    /**
     * Camera idle listener
     */
    private inner class CameraIdleListener : GoogleMap.OnCameraIdleListener {
        /**
         * Starts at the default zoom, so an idle camera still at that zoom does not trigger a
         * redraw.
         */
        private var mLastZoom = mDefaultZoom

        /**
         * Panning without zooming never redraws, because clustering depends only on zoom. Any
         * change in the float zoom, for example 12.0 to 12.4, rebuilds every marker even if the
         * cluster level stays the same.
         */
        override fun onCameraIdle() {
            val zoom = mGoogleMap?.cameraPosition?.zoom
            if (null != zoom && zoom != mLastZoom) {
                mLastZoom = zoom
                showMarkers()
            }
        }

    }

    /**
     * Callback for creating google map
     */
    private val mMapReadyCallback = object : OnMapReadyCallback {
        override fun onMapReady(googleMap: GoogleMap) {
            // Stored first, because showMarkers and the listeners below read mGoogleMap rather
            // than the parameter.
            mGoogleMap = googleMap
            googleMap.clear()

            // Marker for the device's own position, created hidden at 0,0 until a location is
            // known. It is not put in mMarkers, so showMarkers never removes it.
            val mMarker = googleMap.addMarker(
                MarkerOptions()
                    .position(LatLng(0.0, 0.0))
                    .visible(false).anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_me))
            )
            // If no last location exists, the marker stays hidden until the first high-accuracy
            // fix arrives below.
            val lastLocation = locationPublisher.lastLocation()
            lastLocation?.let {
                val position = LatLng(it.latitude, it.longitude)
                mMarker?.position = position
                mMarker?.isVisible = true
                googleMap.animateCamera(CameraUpdateFactory.newLatLng(position))
            }

            // Each fix moves the own-position marker. The camera is animated only on the fix that
            // first makes the marker visible, so later fixes do not pull the view back while the
            // user is panning.
            mSubscription.add(
                locationPublisher.highAccuracyLocations()
                    .subscribe(object : ObserverAdapter<Location>() {
                        override fun onNext(result: Location) {
                            val position = LatLng(result.latitude, result.longitude)
                            mMarker?.position = position
                            // The comparison with false is false when mMarker is null, which lets
                            // the next line use mMarker without a null check.
                            if (mMarker?.isVisible == false) {
                                mMarker.isVisible = true
                                mGoogleMap?.animateCamera(CameraUpdateFactory.newLatLng(position))
                            }
                        }
                    })
            )

            googleMap.setOnMarkerClickListener(mMarkerClickListener)
            // A new listener per ready map, so its last zoom starts again at the default.
            googleMap.setOnCameraIdleListener(CameraIdleListener())
            googleMap.setOnMapClickListener(object : GoogleMap.OnMapClickListener {
                override fun onMapClick(p0: LatLng) {
                    // Taps are ignored while the fragment is hidden, so no analytics event is
                    // logged and no animation runs.
                    if (isVisible) {
                        analyticsManager.logEvent(Event.VIEW_MAP)
                        bottomListView.clear()
                        hideList()
                    }
                }
            })
        }
    }

    /**
     * Marker click listener
     */
    internal val mMarkerClickListener = GoogleMap.OnMarkerClickListener { marker ->
        analyticsManager.logEvent(Event.TAP_CLUSTER)
        // Markers are looked up by identity. The own-position marker has no node, so tapping it
        // only logs the event.
        val node = mMarkers.get(marker)
        node?.let {
            // Hides the full list panel and replaces the bottom list's contents with the
            // conversations in the tapped cluster.
            hideList()
            bottomListView.clear()
            bottomListView.addAll(it.items)
        }
        // Returning true consumes the click, so the map skips its default behaviour of centring on
        // the marker and opening an info window.
        true
    }

    /**
     * Handles a full reload. It replaces the adapter's contents, rebuilds the tree and markers,
     * shows the tutorial dialog when its flag is unset, and toggles the empty view. Results other
     * than FAILED and OK are ignored.
     */
    private val mGetConversationsObserver = object : ObserverAdapter<ConversationsResponse>() {
        override fun onNext(result: ConversationsResponse) {
            val loaderResult = LoaderResult.getResult(result)
            when (loaderResult) {
                LoaderResult.FAILED -> onLoadFailed(loaderResult, false, false)
                LoaderResult.OK -> {
                    val conversations = result.response
                    if (null != conversations) {
                        mAdapter.clear()
                        mAdapter.addAll(conversations)
                        // The tree gets a copy of the items, so it reflects this list until the
                        // next rebuild.
                        mQuadTree = QuadTree(mAdapter.items())
                        showMarkers()
                        // The tutorial dialog is shown only while isFirstDiscussionShowed is
                        // false. resetFirstDiscussionShowed is called right after the dialog is
                        // shown, and its "create" button opens the create screen with
                        // REQUEST_CREATE_DISCUSSION.
                        if (!tutorialPrefs.isFirstDiscussionShowed) {
                            analyticsManager.logViewGeoTutorial()
                            val dialog = FirstDiscussionDialogFragment.create().apply {
                                firstDiscussionDialogFragmentCallback = object : FirstDiscussionDialogFragment.FirstDiscussionDialogFragmentCallback {
                                    override fun onCreateClick() {
                                        CreateDiscussionActivity.startForResult(this@DiscussionFragment, REQUEST_CREATE_DISCUSSION)
                                    }
                                }
                            }
                            showDialogFragment(dialog)
                            tutorialPrefs.resetFirstDiscussionShowed()
                        }

                        // Changes only when a response body is present. A null body leaves the
                        // view and the list as they were.
                        discussionEmptyView.visibility = if (conversations.isEmpty()) View.VISIBLE else View.GONE
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * Handles one re-fetched conversation. update replaces it by id or appends it, then the tree
     * and markers are rebuilt from the new snapshot.
     */
    private val mGetConversationObserver = object : ObserverAdapter<ConversationResponse>() {
        override fun onNext(result: ConversationResponse) {
            val loaderResult = LoaderResult.getResult(result)
            when (loaderResult) {
                LoaderResult.FAILED -> onLoadFailed(loaderResult, false, false)
                LoaderResult.OK -> {
                    val conversation = result.response
                    if (null != conversation) {
                        mAdapter.update(conversation)
                        mQuadTree = QuadTree(mAdapter.items())
                        showMarkers()
                    }
                }
                else -> {
                }
            }
        }
    }

    @OnClick(R.id.showListView)
    fun showListClick() {
        // The cluster list is cleared on every tap, even when the panel is already visible and no
        // animation runs.
        bottomListView.clear()
        if (discussionBottomView.visibility != View.VISIBLE) {
            discussionBottomView.visibility = View.VISIBLE
            YoYo.with(Techniques.SlideInUp)
                .withListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        analyticsManager.logEvent(Event.TAP_LIST_CONVERS)
                        // Shrinks the map from its current height to the top of the sliding panel,
                        // over 300 ms to match the slide, so the map ends where the panel begins.
                        val heightAnimation = HeightAnimation(
                            mapView, mapView.height,
                            discussionBottomView.top
                        )
                        heightAnimation.duration = 300
                        mapView.startAnimation(heightAnimation)
                        // Keeps the current centre but returns to the default zoom, undoing the
                        // extra level added by hideList.
                        val latLng = mGoogleMap?.cameraPosition?.target
                        latLng?.let {
                            mGoogleMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, mDefaultZoom))
                        }
                    }
                }).duration(300).playOn(discussionBottomView)
        }
    }

    /**
     * Rows of the cluster list behave like rows of the main list: the avatar goes through
     * clickOnAvatar and the row opens the comment screen.
     */
    private val mDiscussionListViewClickListener = object : DiscussionListView.OnClickListener {
        override fun onAvatarClick(conversation: Conversation) {
            clickOnAvatar(conversation.user)
        }

        override fun onClick(conversation: Conversation) {
            CommentDiscussionActivity.startForResult(
                this@DiscussionFragment,
                REQUEST_COMMENT_DISCUSSION, conversation
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_discussion, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The unbinder is handed to the base class's bind.
        val unbinder = ButterKnife.bind(this, view)
        bind(unbinder)

        analyticsManager.logEvent(Event.VIEW_CONVERSATIONS_MAIN)
        bottomListView.onClickListener = mDiscussionListViewClickListener
        listView.layoutManager = LinearLayoutManager(context)
        // The first decoration adds top padding before the list, and the second draws the divider
        // drawable between rows.
        val dimensionPixelSize = resources.getDimensionPixelSize(R.dimen.discussion_list_padding_top)
        listView.addItemDecoration(StartOffsetItemDecoration(dimensionPixelSize))
        val drawable = ContextCompat.getDrawable(context!!, R.drawable.discussion_list_item_divider)
        listView.addItemDecoration(DividerItemDecoration(drawable))
        // Empties the lazily kept adapter so a recreated view starts blank until getConversations
        // returns.
        mAdapter.clear()
        listView.adapter = mAdapter

        // The MapView must receive onCreate before getMapAsync. A BadParcelableException from
        // restored state is swallowed, so the map still starts without its saved state.
        try {
            mapView.onCreate(savedInstanceState)
        } catch (e: BadParcelableException) {
            // an unreadable saved map state is ignored
        }

        mapView.getMapAsync(mMapReadyCallback)
        swipeRefreshView.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                getConversations()
            }
        })

        // Posted so layout has run and mapView.height and discussionBottomView.top hold measured
        // values rather than 0. The visibility and isAdded check skips the animation and the first
        // load if the fragment is gone by then.
        view.post {
            if (this@DiscussionFragment.isVisible && isAdded) {
                YoYo.with(Techniques.SlideInUp)
                    .withListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationStart(animation: Animator) {
                            val heightAnimation = HeightAnimation(mapView,
                                mapView.height,
                                discussionBottomView.top)
                            heightAnimation.duration = 300
                            mapView.startAnimation(heightAnimation)

                        }
                    })
                    .duration(300)
                    .playOn(discussionBottomView)
                getConversations()
            }
        }
        // Every receiver registered here is tracked in mBroadcastReceivers, which
        // unregisterReceivers in onStop empties.
        registerReceivers()
        InAppBadgeHelper.resetAllConversations()

        if (subscriptionPrefs.isNeedToShowAdsBaloon(SubscriptionPrefsImpl.AppPart.Discussion)) {
            showAdvertisementBalloon(SubscriptionPrefsImpl.AppPart.Discussion)
        }

        // The left tab replaces the root fragment with a new DiscussionFragment, and the right tab
        // with NearMeFragment.
        tabsSwitcher.init(
            TabsSwitcher.ActiveTab.LEFT,
            { baseStackActivity?.replaceRootFragment(DiscussionFragment.create()) },
            { baseStackActivity?.replaceRootFragment(NearMeFragment.create()) },
            R.string.fragment_discussion, R.string.fragment_who_is_near
        )
    }

    /**
     * Loads conversations only when fine location permission is granted and location is enabled.
     * The refresh spinner is turned on at subscribe and off at unsubscribe. The request is added
     * to mSubscription.
     */
    internal fun getConversations() {
        val permission = Manifest.permission.ACCESS_FINE_LOCATION
        if (ContextCompat.checkSelfPermission(context!!, permission) == PackageManager.PERMISSION_GRANTED) {
            if (LocationHelper.isLocationEnabled(context!!)) {
                val accessToken = authPrefs.accessToken
                if (null != accessToken) {
                    mSubscription.add(
                        conversationApi!!.getConversations(accessToken)
                            .doOnSubscribe { swipeRefreshView.isRefreshing = true }
                            .doOnUnsubscribe { swipeRefreshView.isRefreshing = false }
                            .subscribe(mGetConversationsObserver)
                    )
                }
                // Returns here even when the access token is null, so the settings dialog appears
                // only for permission or location problems.
                return
            }
        }
        // Reached when the permission is missing or location is off. Both cases lead to the same
        // dialog, whose OK button opens the system location settings.
        swipeRefreshView.isRefreshing = false
        baseDialogActivity?.createDialog(
            CreateAlertDialogFragment.newInstanceAndroidSettings(
                getString(R.string.location_unavailable),
                null,
                object : AlertDialogFragment.SimpleBtnListener() {
                    override fun doOkClick() {
                        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                    }
                })
        )
    }

    /**
     * Removes every marker tracked in mMarkers and adds one marker per node at the cluster level
     * for the current zoom. It does nothing until both the map and the tree exist.
     */
    internal fun showMarkers() {
        val map = mGoogleMap
        val quadTree = mQuadTree
        if (null != map && null != quadTree) {
            for (marker in mMarkers.keys) {
                marker.remove()
            }
            mMarkers.clear()

            val zoom = map.cameraPosition.zoom
            val level = QuadTreeUtils.convertZoomToLevel(zoom)
            val nodes = quadTree.getNodes(level)
            for (node in nodes) {
                // Groups get a bitmap with their count drawn on it. Single conversations share a
                // static icon.
                val descriptor = if (node.isGroup) {
                    createIcon(resources, node.size)
                } else {
                    BitmapDescriptorFactory.fromResource(R.drawable.ic_map_chat_no_number)
                }
                val geoPoint = node.geoPoint
                val markerOptions = MarkerOptions()
                    .position(LatLng(geoPoint.lat, geoPoint.lon))
                    .anchor(0.5f, 0.5f)
                    .zIndex(1f)
                    .icon(descriptor)
                val marker = map.addMarker(markerOptions)
                // Kept so mMarkerClickListener can find the node for a tapped marker.
                mMarkers.put(marker, node)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // High-accuracy location stays on only between onStart and onStop, where it is turned off
        // again.
        registerReceivers()
        locationPublisher.enableHighAccuracy()
    }

    override fun onResume() {
        super.onResume()
        // MapView needs each host lifecycle call forwarded to it.
        mapView.onResume()
    }

    override fun onPause() {
        mapView.onPause()
        super.onPause()
    }

    override fun onStop() {
        unregisterReceivers()
        locationPublisher.disableHighAccuracy()
        super.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // A failure while the map saves its state is logged rather than allowed to crash the save.
        try {
            mapView.onSaveInstanceState(outState)
        } catch (e: Exception) {
            Log.e(TAG, e.message, e)
        }
    }

    override fun onLowMemory() {
        mapView.onLowMemory()
        super.onLowMemory()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.menu_fragment_discussion, menu)
    }

    /**
     * Only action_add is handled. Any other item returns false so other handlers can process it.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var handled = true
        when (item.itemId) {
            R.id.action_add -> {
                CreateDiscussionActivity.startForResult(this@DiscussionFragment, REQUEST_CREATE_DISCUSSION)
            }
            else -> handled = false
        }
        return handled
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every non-OK result is dropped here, whatever the request code.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            REQUEST_CREATE_DISCUSSION -> if (resultCode == Activity.RESULT_OK) {
                getConversations()
            }
            // An id of -1 means the extra was absent. Commands that change counts or content
            // re-fetch the conversation behind a progress dialog, while Delete is applied locally
            // without a request.
            REQUEST_COMMENT_DISCUSSION -> if (null != data) {
                val converstionId = data
                    .getIntExtra("comment_conversation_id", -1)
                if (converstionId != -1) {
                    val command = data.getSerializableExtra("comment_command") as? Command
                    if (command != null) {
                        when (command) {
                            Command.AddComment, Command.DeleteComment, Command.ComplaintComment, Command.Complaint, Command.Like -> {
                                val accessToken = authPrefs.accessToken
                                if (null != accessToken) {
                                    mSubscription.add(
                                        conversationApi!!.getConversation(accessToken, converstionId)
                                            .doOnSubscribe { showWaitProgressDialog() }
                                            .doOnUnsubscribe { dismissProgressDialog() }
                                            .subscribe(mGetConversationObserver)
                                    )
                                }
                            }
                            Command.Delete -> {
                                // Removing the conversation, rebuilding the tree and redrawing
                                // drops its marker. The empty view appears when the last
                                // conversation is gone.
                                mAdapter.remove(converstionId)
                                val items = mAdapter.items()
                                mQuadTree = QuadTree(items)
                                showMarkers()
                                discussionEmptyView.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
                            }
                            else -> {
                            }
                        }
                    }
                }
            }
            REQUEST_PROFILE -> if (null != data) {
                // When the profile screen returns a LIKE, SUPER_LIKE or DISLIKE, a RateObserver is
                // built with the user id, rate and message, and the whole list is reloaded when it
                // emits a response. Any other rate is ignored.
                val heartUser = data.getSerializableExtra("user") as? HeartUser
                if (heartUser != null) {
                    val rate = data.getSerializableExtra("user_rate") as? Rate
                    if (rate != null) {
                        val rateMessage = data.getStringExtra("user_rate_message")
                        when (rate) {
                            Rate.SUPER_LIKE, Rate.LIKE, Rate.DISLIKE -> RateObserver(
                                this,
                                heartUser.getUserId(), rate, rateMessage
                            )
                                .subscribe(object : Action1<PostRatesResponse> {
                                    override fun call(response: PostRatesResponse) {
                                        getConversations()
                                    }
                                })
                            else -> {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Slides the list panel out, grows the map back to the top of showListView, and sets the panel
     * to GONE when the slide ends. It does nothing if the panel is already gone or a slide-out is
     * running.
     */
    internal fun hideList() {
        if (discussionBottomView.visibility != View.GONE) {
            if (yoyoController != null && yoyoController!!.isRunning) {
                return
            }

            yoyoController = YoYo.with(Techniques.SlideOutDown)
                .withListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        discussionBottomView.visibility = View.GONE
                    }

                    override fun onAnimationStart(animation: Animator) {
                        val heightAnimation = HeightAnimation(
                            mapView,
                            mapView.height,
                            showListView.top
                        )
                        heightAnimation.duration = 300
                        mapView.startAnimation(heightAnimation)
                        val latLng = mGoogleMap?.cameraPosition?.target
                        latLng?.let {
                            // One level closer than the default, for example 12 becomes 13, while
                            // the map fills the larger area.
                            mGoogleMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, mDefaultZoom + 1))
                        }
                    }
                })
                .duration(300)
                .playOn(discussionBottomView)
        }
    }

    override fun onDestroyView() {
        // Stops any running slide-out before the map is destroyed, so its listener does not act on
        // a torn-down view.
        yoyoController?.stop(false)
        mapView.onDestroy()
        super.onDestroyView()
    }

    /**
     * A user already stored as a chat partner opens the chat profile. Otherwise the stored
     * HeartUser record is replaced with this content by delete, then save, then load, and the
     * discussion profile opens with REQUEST_PROFILE, whose result onActivityResult handles.
     */
    private fun showProfile(userContent: UserContent) {
        val chatUser = ChatUser.load(userContent.id!!)
        if (chatUser != null) {
            ChatProfileActivity.startForResult(this@DiscussionFragment, -1, chatUser)
        } else {
            HeartUser.delete(userContent.id)
            val contents = ArrayList<UserContent>()
            contents.add(userContent)
            HeartUser.save(contents)
            val user = HeartUser.load(userContent.id!!)
            if (user != null) {
                DiscussionProfileActivity.start(
                    this@DiscussionFragment, user,
                    REQUEST_PROFILE
                )
            }
        }
    }

    @OnClick(R.id.discussionEmptyView)
    fun onDiscussionEmptyClick() {
        CreateDiscussionActivity.startForResult(this@DiscussionFragment, REQUEST_CREATE_DISCUSSION)
    }

    /**
     * Does nothing when the user or the id is null. The signed-in user's own id opens profile
     * settings, and any other id goes to showProfile.
     */
    internal fun clickOnAvatar(user: UserContent?) {
        if (null != user) {
            val id = user.id
            if (null != id) {
                if (id == loginPrefs.getId()) {
                    SettingsProfileActivity.startForResult(this@DiscussionFragment, -1)
                } else {
                    showProfile(user)
                }
            }
        }
    }

    /**
     * Receivers =============================================================
     */

    private fun registerReceivers() {
        // Priority 2 orders this receiver in ordered broadcasts. Its abortBroadcast call then
        // keeps lower-priority receivers from also handling the push.
        val newConversationGcmFilter = IntentFilter(NEW_CONVERSATION_GCM_RECEIVER)
        newConversationGcmFilter.priority = 2
        val newConversationCgmReceiver = NewConversationCgmReceiver()
        context?.registerReceiver(newConversationCgmReceiver, newConversationGcmFilter)
        // Tracked so unregisterReceivers can remove it.
        mBroadcastReceivers.add(newConversationCgmReceiver)
        val newConversationCommentGcmFilter = IntentFilter(NEW_CONVERSATION_COMMENT_GCM_RECEIVER)
        newConversationCommentGcmFilter.priority = 2
        val newConversationCommentGcmReceiver = NewConversationCommentGcmReceiver()
        context?.registerReceiver(newConversationCommentGcmReceiver, newConversationCommentGcmFilter)
        mBroadcastReceivers.add(newConversationCommentGcmReceiver)
    }

    private fun unregisterReceivers() {
        // Each tracked receiver is unregistered, then the list is cleared so the next registration
        // starts from an empty list.
        for (receiver in mBroadcastReceivers) {
            context?.unregisterReceiver(receiver)
        }
        mBroadcastReceivers.clear()
    }

    /**
     * Holds the conversations shown in the main list. items returns a copy, which the quad tree is
     * built from.
     */
    internal inner class ConversationsAdapter : RecyclerView.Adapter<ConversationsViewHolder>() {

        private val mInflater: LayoutInflater = LayoutInflater.from(context)
        private val mConversations: MutableList<Conversation> = mutableListOf()

        fun clear() {
            // The size is read before clearing, because the removal notice needs the old count.
            val itemCount = mConversations.size
            mConversations.clear()
            notifyItemRangeRemoved(0, itemCount)
        }

        fun addAll(conversations: List<Conversation>) {
            mConversations.addAll(conversations)
            // The inserted range starts at 0 and spans the whole list. This matches the data
            // because the callers clear the adapter first.
            notifyItemRangeInserted(0, mConversations.size)
        }

        fun update(conversation: Conversation) {
            // Matches by id. An unknown conversation is appended, a known one is replaced in
            // place, and then every row is marked changed so visible rows rebind.
            val idx = mConversations.indexOfFirst { it.id == conversation.id }
            if (idx == -1) {
                mConversations.add(conversation)
                notifyItemInserted(mConversations.size - 1)
            } else {
                mConversations[idx] = conversation
            }
            notifyItemRangeChanged(0, mConversations.size)
        }

        fun remove(conversationId: Int) {
            // An id that is not present leaves the list unchanged and sends no notice.
            val index = mConversations.indexOfFirst { it.id == conversationId }
            if (index != -1) {
                mConversations.removeAt(index)
                notifyItemRemoved(index)
            }
        }

        fun items(): List<Conversation> {
            // toList returns a separate copy, so later adapter changes do not alter a tree built
            // from it.
            return mConversations.toList()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConversationsViewHolder {
            val view = mInflater.inflate(R.layout.list_item_discussion, parent, false)
            return ConversationsViewHolder(view)
        }

        override fun getItemCount(): Int {
            return mConversations.size
        }

        override fun onBindViewHolder(holder: ConversationsViewHolder, position: Int) {
            val conversation = mConversations[position]
            // Click listeners are set again on every bind because recycled holders may still carry
            // the previous row's conversation.
            holder.avatarView.setOnClickListener { v -> clickOnAvatar(conversation.user) }
            holder.itemView.setOnClickListener { v ->
                CommentDiscussionActivity.startForResult(
                    this@DiscussionFragment,
                    REQUEST_COMMENT_DISCUSSION, conversation
                )
            }

            // Loads the small avatar as a bitmap, crops it to the avatar size, then to a circle.
            // The placeholder depends on the user's sex, and both source and result are cached on
            // disk.
            Glide.with(context)
                .load(conversation.user?.getSmallAvatar())
                .asBitmap()
                .placeholder(PhotoUtils.getDefault(conversation.user?.sex))
                .transform(
                    CropTransformation(Glide.get(context).bitmapPool, discussionListItemAvatarSize, discussionListItemAvatarSize),
                    CropCircleTransformation(Glide.get(context).bitmapPool)
                )
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.avatarTarget)

            holder.textView.text = conversation.title

            val likes = conversation.likes
            // Missing like or comment data shows as not liked, not commented, with a count of 0.
            holder.likeView.setLikedByMe(likes?.liked ?: false)
            holder.likeView.setCount(likes?.number ?: 0)

            val comments = conversation.comments
            holder.commentView.setCommented(comments?.commented ?: false)
            holder.commentView.setCount(comments?.number ?: 0)
        }

    }

    /**
     * ButterKnife.bind must run before avatarTarget is created, because BitmapImageViewTarget
     * needs the bound avatarView. Reversing the order throws on the uninitialized lateinit.
     */
    class ConversationsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @BindView(R.id.discussion_avatar)
        lateinit var avatarView: ImageView
        @BindView(R.id.discussion_like)
        lateinit var likeView: LikeView
        @BindView(R.id.discussion_comment)
        lateinit var commentView: CommentView
        @BindView(R.id.discussion_text)
        lateinit var textView: TextView

        val avatarTarget: Target<Bitmap>

        init {

            ButterKnife.bind(this, itemView)

            avatarTarget = BitmapImageViewTarget(avatarView)
        }

    }

    /**
     * Handles a new-conversation push. It matches the action case-insensitively and needs the
     * extra_push extra. It stops the broadcast, fetches the conversation, merges it into the
     * adapter, tree and markers, then shows a balloon that opens its comment screen.
     */
    inner class NewConversationCgmReceiver : BaseBroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            if (NEW_CONVERSATION_GCM_RECEIVER.equals(intent.action, ignoreCase = true)) {
                if (intent.hasExtra("extra_push")) {
                    abortBroadcast()
                    // A hard cast, so an extra of another type throws ClassCastException.
                    val push = intent.getSerializableExtra("extra_push") as PushNewConversation
                    val accessToken = authPrefs.accessToken
                    if (null != accessToken) {
                        conversationApi!!.getConversation(accessToken, push.conversationId)
                            .subscribe(object : ObserverAdapter<ConversationResponse>() {
                                override fun onNext(result: ConversationResponse) {
                                    val loaderResult = LoaderResult.getResult(result)
                                    when (loaderResult) {
                                        LoaderResult.FAILED -> onLoadFailed(loaderResult, false, false)
                                        LoaderResult.OK -> {
                                            val conversation = result.response
                                            if (null != conversation) {
                                                mAdapter.update(conversation)
                                                mQuadTree = QuadTree(mAdapter.items())
                                                showMarkers()
                                                baseTabLayoutActivity?.showNotificationBalloon(
                                                    push.text,
                                                    object : BaseGcmNewActivity.OnBalloonClickListener {
                                                        override fun onClick() {
                                                            CommentDiscussionActivity.startForResult(
                                                                this@DiscussionFragment, REQUEST_COMMENT_DISCUSSION, conversation
                                                            )
                                                        }
                                                    })
                                            }
                                        }
                                        else -> {
                                        }
                                    }
                                }
                            })
                    }
                }
            }
        }

    }

    /**
     * Handles a comment push. It works like NewConversationCgmReceiver but reacts to a different
     * action and reads a PushConversationComment.
     */
    inner class NewConversationCommentGcmReceiver : BaseBroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            if (NEW_CONVERSATION_COMMENT_GCM_RECEIVER.equals(intent.action, ignoreCase = true)) {
                if (intent.hasExtra("extra_push")) {
                    abortBroadcast()
                    val push = intent.getSerializableExtra("extra_push") as PushConversationComment
                    val accessToken = authPrefs.accessToken
                    if (null != accessToken) {
                        conversationApi!!.getConversation(accessToken, push.conversationId)
                            .subscribe(object : ObserverAdapter<ConversationResponse>() {
                                override fun onNext(result: ConversationResponse) {
                                    val loaderResult = LoaderResult.getResult(result)
                                    when (loaderResult) {
                                        LoaderResult.FAILED -> onLoadFailed(loaderResult, false, false)
                                        LoaderResult.OK -> {
                                            val conversation = result.response
                                            if (null != conversation) {
                                                mAdapter.update(conversation)
                                                mQuadTree = QuadTree(mAdapter.items())
                                                showMarkers()
                                                baseTabLayoutActivity?.showNotificationBalloon(
                                                    push.text,
                                                    object : BaseGcmNewActivity.OnBalloonClickListener {
                                                        override fun onClick() {
                                                            CommentDiscussionActivity.startForResult(
                                                                this@DiscussionFragment, REQUEST_COMMENT_DISCUSSION, conversation
                                                            )
                                                        }
                                                    })
                                            }
                                        }
                                        else -> {
                                        }
                                    }
                                }
                            })
                    }
                }
            }
        }

    }

    /**
     * Receivers currently registered with the context, kept so they can be unregistered in onStop.
     */
    private val mBroadcastReceivers = ArrayList<BroadcastReceiver>()

    /**
     * The avatar dimension is converted to whole pixels by truncation, for example 40.5 becomes
     * 40.
     */
    private val discussionListItemAvatarSize by lazy { resources.getDimension(R.dimen.discussion_list_item_avatar_size).toInt() }

    /**
     * Null until onMapReady runs, and showMarkers and the camera calls skip their work while it is
     * null.
     */
    private var mGoogleMap: GoogleMap? = null

    /**
     * Lazy because getString needs the fragment to be attached.
     */
    override val actionBarTitle: String by lazy {
        getString(R.string.fragment_discussion)
    }

    companion object {

        /**
         * Each request code is distinct, so onActivityResult can tell which screen returned.
         */
        private val REQUEST_COMMENT_DISCUSSION = 2
        private val REQUEST_CREATE_DISCUSSION = 1
        val REQUEST_PROFILE = 3

        /**
         * Only broadcasts whose action equals one of these strings, ignoring case, pass the
         * filters and checks in the receivers.
         */
        private const val NEW_CONVERSATION_GCM_RECEIVER = "ru.evdedor.dating.new_conversation_gcm_receiver"
        private const val NEW_CONVERSATION_COMMENT_GCM_RECEIVER = "ru.evdedor.dating.new_conversation_comment_gcm_receiver"

        /**
         * Creates fragment instance
         *
         * @return fragment
         */
        fun create(): BaseFragment {
            return DiscussionFragment()
        }

        /**
         * Decodes the cluster background and makes a mutable copy, since Canvas needs a mutable
         * bitmap, then recycles the source if the copy is a different object. The count is drawn
         * white, bold and centred. Text size is 13 times density, for example 26 px at density 2.
         * The baseline y is (text height + canvas height) / 2, for example (18 + 60) / 2 = 39,
         * which centres the digits vertically.
         */
        private fun createIcon(resources: Resources, count: Int): BitmapDescriptor {
            val source = BitmapFactory.decodeResource(resources, R.drawable.ic_map_chat_number_2)
            val result = source.copy(source.config, true)
            if (source != result) {
                source.recycle()
            }
            val canvas = Canvas(result)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.textSize = 13f * resources.displayMetrics.density
            paint.color = Color.WHITE
            paint.textAlign = Paint.Align.CENTER
            paint.typeface = Typeface.DEFAULT_BOLD
            val strCount = count.toString()
            val bounds = Rect()
            paint.getTextBounds(strCount, 0, strCount.length, bounds)
            val x = canvas.width / 2.0f
            val y = (bounds.height() + canvas.height) / 2.0f
            canvas.drawText(strCount, x, y, paint)
            return BitmapDescriptorFactory.fromBitmap(result)
        }
    }

}
