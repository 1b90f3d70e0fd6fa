/*
 * Shows a paged list of users who liked the current user, inside a tab screen that can switch to
 * the chat list. Pages are fetched from the API using the adapter's current row count as the
 * offset and appended to the inner adapter. If the first load yields nobody, the fragment replaces
 * itself with an empty-state fragment. Push events for new likes and super likes append rows live,
 * and online-status changes trigger a full rebind. Rows are blurred unless the user is subscribed;
 * a tap either fetches and opens the profile for a result, which may post a rate and remove the
 * row, or opens the subscription purchase screen.
 */
package ru.evdedor.dating.ui.fragments

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.bumptech.glide.Glide
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.bumptech.glide.request.target.Target
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

import jp.wasabeef.glide.transformations.BlurTransformation
import jp.wasabeef.glide.transformations.CropCircleTransformation
import jp.wasabeef.glide.transformations.CropTransformation

import com.beeline.oneplusone.client.R

import ru.evdedor.dating.api.PAGE_SIZE
import ru.evdedor.dating.api.responses.GetUsersIdResponse
import ru.evdedor.dating.api.responses.PostRatesResponse
import ru.evdedor.dating.api.responses.UserListContentResponse
import ru.evdedor.dating.db.HeartUser
import ru.evdedor.dating.loaders.result.LoaderResult
import ru.evdedor.dating.prefs.SubscriptionPrefsImpl
import ru.evdedor.dating.service.MyFirebaseMessagingService
import ru.evdedor.dating.ui.activities.BuySubscriptionActivity
import ru.evdedor.dating.ui.activities.HeartProfileActivity
import ru.evdedor.dating.ui.fragments.base.BaseFragment
import ru.evdedor.dating.ui.fragments.base.BaseTabLayoutFragment
import ru.evdedor.dating.utils.AdvertisementType
import ru.evdedor.dating.utils.DividerItemDecoration
import ru.evdedor.dating.utils.EndOffsetItemDecoration
import ru.evdedor.dating.utils.MtsDateFormatter
import ru.evdedor.dating.utils.ObserverAdapter
import ru.evdedor.dating.utils.PhotoUtils
import ru.evdedor.dating.utils.Rate
import ru.evdedor.dating.utils.RateObserver
import ru.evdedor.dating.utils.StartOffsetItemDecoration
import ru.evdedor.dating.widget.TabsSwitcher

import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1

/**
 * The adapter reads hasMore, hasSubscription and chatListAvatarSize while binding rows, so a
 * change to any of them is only visible after the affected rows are rebound.
 */
class LikedMeListFragment : BaseTabLayoutFragment() {

    @BindView(R.id.list)
    internal lateinit var mRecyclerView: RecyclerView

    @BindView(R.id.tabsSwitcher)
    internal lateinit var tabsSwitcher: TabsSwitcher

    @BindView(R.id.refresh)
    lateinit var refreshView: SwipeRefreshLayout

    /**
     * Used both when starting the profile screen and when matching its result in onActivityResult.
     */
    val SHOW_PROFILE_REQUEST_CODE = 11
    /**
     * Created once per fragment instance, so it can still hold rows from an earlier view;
     * onViewCreated clears it before the first load.
     */
    private val mUserAdapter = LikedMeListAdapter()

    /**
     * Recomputed after every page and read by the adapter to decide whether the last row shows the
     * show-more footer.
     */
    private var hasMore = true
    /**
     * Pixel size used as the square crop for avatars; it is filled in onCreateView, before any row
     * can be bound.
     */
    var chatListAvatarSize: Int = 0
        private set

    /**
     * Snapshot of the subscription state that decides blurring and tap behaviour; onResume
     * refreshes it.
     */
    internal var hasSubscription: Boolean = false

    override val actionBarTitle: String get() {
        return resources.getString(R.string.fragment_your_are_liked_by)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        chatListAvatarSize = resources.getDimensionPixelOffset(R.dimen.chat_list_avatar_size)
        return inflater.inflate(R.layout.fragment_liked_me_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        bind(ButterKnife.bind(this, view))
        super.onViewCreated(view, savedInstanceState)
        // The left-tab action reloads this same fragment as the root (after logging analytics),
        // and the right-tab action switches to the chat list.
        tabsSwitcher.init(TabsSwitcher.ActiveTab.LEFT, Action0 {
            analyticsManager.tap_list_flame(subscriptionPrefs.isSubscribed())
            baseStackActivity?.replaceRootFragment(LikedMeListFragment.create())
        }, Action0 {
            baseStackActivity?.replaceRootFragment(ChatListFragment.create())
        }, R.string.your_are_liked_by, R.string.sympathy)
        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        mRecyclerView.layoutManager = layoutManager
        mRecyclerView.addItemDecoration(
                StartOffsetItemDecoration(
                        resources
                                .getDimensionPixelSize(R.dimen.chat_list_padding_top)))
        mRecyclerView.addItemDecoration(
                DividerItemDecoration(
                        ContextCompat.getDrawable(
                                context!!,
                                R.drawable.discussion_list_item_divider)))
        mRecyclerView.addItemDecoration(
                EndOffsetItemDecoration(
                        ContextCompat.getDrawable(
                                context!!,
                                R.drawable.discussion_list_item_divider)))
        mRecyclerView.adapter = mUserAdapter
        mRecyclerView.setHasFixedSize(true)
        // Stays hidden until a non-empty first page arrives and proceedToAdapterView shows it.
        mRecyclerView.visibility = View.GONE

        // Clearing first makes the next request start at offset zero and go through the first-page
        // path in loadUsers.
        refreshView.setOnRefreshListener {
            mUserAdapter.clear()
            loadUsers()
        }

        // All subscriptions go into mSubscription; an online-status change rebinds every row so
        // each online indicator is read again.
        mSubscription.add(chatClient.onlineChangedObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ObserverAdapter<Pair<String, Boolean>>() {
                    override fun onNext(stringBooleanPair: Pair<String, Boolean>) {
                        mUserAdapter.notifyDataSetChanged()
                    }
                }))
        // Pushed likes are appended at the end and also raise itemCount, which is the offset used
        // for the next page request.
        mSubscription.add(MyFirebaseMessagingService.newLikedMeObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ObserverAdapter<HeartUser>() {
                    override fun onNext(result: HeartUser) {
                        mUserAdapter.add(result)
                    }
                }))
        mSubscription.add(MyFirebaseMessagingService.superLikeObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ObserverAdapter<HeartUser>() {
                    override fun onNext(result: HeartUser) {
                        mUserAdapter.add(result)
                    }
                }))
        if (subscriptionPrefs.isNeedToShowAdsBaloon(SubscriptionPrefsImpl.AppPart.Likes)) {
            showAdvertisementBalloon(SubscriptionPrefsImpl.AppPart.Likes)
        }
        // Taken before the first load so the initial rows bind with the current blur state.
        hasSubscription = subscriptionPrefs.isSubscribed()
        // Ensures the first page is requested at offset zero and handled by initUserAdapter even
        // if the adapter kept rows from a previous view.
        mUserAdapter.clear()
        loadUsers()
    }

    override fun onResume() {
        super.onResume()
        // Returning from the purchase screen can change the subscription, so rows are rebound to
        // switch the blur on or off and update the tap handling.
        if (hasSubscription != subscriptionPrefs.isSubscribed()) {
            hasSubscription = subscriptionPrefs.isSubscribed()
            mUserAdapter.notifyDataSetChanged()
        }
    }

    @OnClick(R.id.right_button)
    fun openChatListFragment() {
        baseStackActivity?.replaceRootFragment(ChatListFragment.create())
    }

    private fun proceedToEmptyLikesFragment() {
        baseStackActivity?.replaceRootFragment(LikedMeEmptyFragment.create())
    }

    private fun proceedToAdapterView() {
        refreshView.visibility = View.VISIBLE
        mRecyclerView.visibility = View.VISIBLE
    }

    /**
     * Requests PAGE_SIZE users starting at the adapter's current row count; for example, with 20
     * rows already shown, the next request uses offset 20.
     */
    internal fun loadUsers() {
        val likedMe = newApi.getLikedMe(authPrefs.accessToken!!, mUserAdapter.itemCount, PAGE_SIZE)
        mSubscription.add(likedMe
                .doOnSubscribe(if (refreshView.isRefreshing) Action0 {} else showWaitingProgressDialog)
                .doOnUnsubscribe(Action0 {
                    dismissProgressDialog.call()
                    refreshView.isRefreshing = false
                })
                .subscribe(object : ObserverAdapter<UserListContentResponse>() {
                    override fun onNext(result: UserListContentResponse) {
                        val loaderResult = LoaderResult.getResult(result)
                        when (loaderResult) {
                            LoaderResult.OK -> {
                                val users = ArrayList<HeartUser>()
                                // A null response list leaves users empty instead of failing.
                                result.response?.mapTo(users) { HeartUser.valueOf(it) }
                                // An empty adapter means this is the first page, which may route
                                // to the empty-state fragment; otherwise the page is appended.
                                if (mUserAdapter.isEmpty) {
                                    initUserAdapter(users, true)
                                } else {
                                    mUserAdapter.addAll(users)
                                    // If PAGE_SIZE were 20, a full page of 20 keeps hasMore true,
                                    // while a page of 19 sets it false and hides the footer.
                                    hasMore = PAGE_SIZE <= users.size
                                }
                            }
                            // A failed first page is reported through onLoadFailed, while a failed
                            // later page only stops pagination. Results other than OK and FAILED
                            // change nothing.
                            LoaderResult.FAILED -> if (mUserAdapter.isEmpty) {
                                onLoadFailed(loaderResult, false, false)
                            } else {
                                hasMore = false
                            }
                        }
                    }
                }))
    }

    /**
     * Replaces the adapter contents with the first page and then picks the screen: no users leads
     * to the empty-likes fragment, otherwise the list is made visible.
     */
    private fun initUserAdapter(users: List<HeartUser>, withAnim: Boolean) {
        mUserAdapter.clear()
        mUserAdapter.addAll(users)
        hasMore = PAGE_SIZE <= users.size
        if (withAnim) {
            // A 100 ms slide-in animation played on the whole list.
            YoYo.with(Techniques.SlideInUp).duration(100).playOn(mRecyclerView)
        }
        if (mUserAdapter.isEmpty) {
            proceedToEmptyLikesFragment()
        } else {
            proceedToAdapterView()
        }
    }

    /**
     * The profile screen returns the user, a Rate and a message. The rate is posted through
     * RateObserver, and the row is removed only when that post returns OK. The casts assume both
     * serializable extras are present with these types.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == SHOW_PROFILE_REQUEST_CODE &&
                resultCode == RESULT_OK &&
                data != null) {
            val heartUserToDelete = data.getSerializableExtra("user") as HeartUser
            val rate = data.getSerializableExtra("user_rate") as Rate
            val rateMessage = data.getStringExtra("user_rate_message")
            RateObserver(this, heartUserToDelete.userId, rate, rateMessage).subscribe(Action1<PostRatesResponse> { response ->
                val loaderResult = LoaderResult.getResult(response)
                if (loaderResult == LoaderResult.OK) {
                    mUserAdapter.delete(heartUserToDelete)
                }
            })
        }
    }

    /**
     * An inner class, so binding can read the fragment's subscription snapshot, avatar size,
     * pagination flag and API clients directly.
     */
    inner class LikedMeListAdapter : RecyclerView.Adapter<LikedMeListFragment.ViewHolder>() {

        private val users = ArrayList<HeartUser>()

        val isEmpty: Boolean
            get() = users.isEmpty()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LikedMeListFragment.ViewHolder {
            return LikedMeListFragment.ViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.list_item_liked_me, parent, false))
        }

        override fun onBindViewHolder(holder: LikedMeListFragment.ViewHolder, position: Int) {
            val likedMeUser = users[position]
            holder.nameView.text = likedMeUser.name
            holder.onlineView.visibility = if (likedMeUser.isOnline) View.VISIBLE else View.GONE

            // Order matters: blur, only when unsubscribed, is applied to the raw bitmap, then a
            // square crop to chatListAvatarSize, then the circle mask.
            val transformations = java.util.ArrayList<Transformation<Bitmap>>()
            if (!hasSubscription) {
                transformations.add(BlurTransformation(context, Glide.get(context).bitmapPool))
            }
            transformations.add(CropTransformation(Glide.get(context).bitmapPool, chatListAvatarSize, chatListAvatarSize))
            transformations.add(CropCircleTransformation(Glide.get(context).bitmapPool))
            // The default image for the user's sex is shown until loading finishes, and both
            // source and transformed bitmaps are disk-cached.
            Glide.with(context)
                    .load(likedMeUser.smallAvatar)
                    .asBitmap()
                    .placeholder(PhotoUtils.getDefaultChat(likedMeUser.sex))
                    .transform(*transformations.toTypedArray())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.photoTarget)

            holder.dateView.text = MtsDateFormatter.dateToText(likedMeUser.getLikeTime())
            holder.age.text = likedMeUser.age.toString()
            // Analytics records the live subscription state, but the branch below uses the
            // hasSubscription snapshot.
            holder.rootView.setOnClickListener {
                analyticsManager.tap_flame(subscriptionPrefs.isSubscribed())
                if (hasSubscription) {
                    mSubscription.add(
                            newApi.getUsersId(authPrefs.accessToken!!, likedMeUser.getUserId())
                                    .subscribe(object : ObserverAdapter<GetUsersIdResponse>() {
                                        override fun onNext(result: GetUsersIdResponse) {
                                            val loaderResult = LoaderResult.getResult(result)
                                            when (loaderResult) {
                                                LoaderResult.OK -> {
                                                    val foundUsers = result.response
                                                    if (foundUsers != null && !foundUsers.isEmpty()) {
                                                        // Only the first user in the lookup result is
                                                        // opened.
                                                        val user = HeartUser.valueOf(foundUsers[0])
                                                        HeartProfileActivity.startForResult(this@LikedMeListFragment, SHOW_PROFILE_REQUEST_CODE, user, false)
                                                    } else {
                                                        // An OK response with no users finishes the host
                                                        // activity instead of opening a profile.
                                                        this@LikedMeListFragment.activity?.finish()
                                                    }
                                                }
                                                else -> {}
                                            }
                                        }
                                    })
                                    )
                } else {
                    BuySubscriptionActivity.start(activity, AdvertisementType.WHO_LIKED_YOU)
                }
            }
            // The footer appears only on the last row while more pages may exist, and tapping it
            // loads the next page.
            if (hasMore && position == users.size - 1) {
                holder.showMoreView.visibility = View.VISIBLE
                holder.showMoreView.setOnClickListener { loadUsers() }
            } else {
                holder.showMoreView.visibility = View.GONE
            }
        }

        override fun getItemCount(): Int {
            return users.size
        }

        /**
         * Appends at the end and rebinds every row, which also refreshes the footer on the
         * previous last row.
         */
        fun addAll(users: List<HeartUser>) {
            this.users.addAll(users)
            notifyDataSetChanged()
        }

        /**
         * Empties the list so the next loadUsers call requests offset zero.
         */
        fun clear() {
            users.clear()
            notifyDataSetChanged()
        }

        // Добавляем в список всех
        fun add(user: HeartUser) {
            // Signals only a single insertion, so the row that was previously last keeps its
            // footer until it is rebound.
            users.add(user)
            notifyItemInserted(users.size - 1)
        }

        /**
         * Compares users by user id across all rows. If several rows share the id, the last match
         * is removed, at most one row goes per call, and an unmatched user changes nothing.
         */
        fun delete(heartUserToDelete: HeartUser) {
            // Удаляем с экрана
            var indexToRemove = -1
            for ((index, user) in users.withIndex()) {
                if (user.getUserId() == heartUserToDelete.getUserId()) {
                    indexToRemove = index
                }
            }
            if (indexToRemove != -1) {
                users.removeAt(indexToRemove)
                notifyItemRemoved(indexToRemove)
            }
        }
    }

    /**
     * The views are bound in init before photoTarget is built, because the target wraps photoView;
     * Glide loads each avatar into that target.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        @BindView(R.id.root)
        lateinit var rootView: View
        @BindView(R.id.photo)
        lateinit var photoView: ImageView
        @BindView(R.id.name)
        lateinit var nameView: TextView
        @BindView(R.id.date)
        lateinit var dateView: TextView
        @BindView(R.id.online)
        lateinit var onlineView: ImageView
        @BindView(R.id.age)
        lateinit var age: TextView
        @BindView(R.id.liked_me_show_more)
        lateinit var showMoreView: TextView

        val photoTarget: Target<Bitmap>

        init {

            ButterKnife.bind(this, view)
            photoTarget = BitmapImageViewTarget(photoView)
        }
    }

    companion object {
        @JvmStatic
        fun create(): BaseFragment {
            return LikedMeListFragment()
        }
    }
}
