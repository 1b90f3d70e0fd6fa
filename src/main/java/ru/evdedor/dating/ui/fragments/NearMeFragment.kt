/*
 * Shows nearby users in a two-column RecyclerView, paging first through users ordered by distance
 * and then through users from the same city. loadUsers chains the requests with RxJava and feeds
 * each page into UserAdapter, which packs users two per row under headers that are either a
 * distance bucket or a city name. The flags hasMoreByDistance and hasMoreByCity are shared between
 * the loading chain and the adapter's "show more" control. Pull-to-refresh and the first view
 * creation both clear the adapter and reset the flags before loading. When a profile screen
 * returns a rating, the rating is sent through RateObserver, and the user's row is then updated or
 * the user is removed.
 */
package ru.evdedor.dating.ui.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import com.beeline.oneplusone.client.R
import com.bumptech.glide.BitmapRequestBuilder
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.bumptech.glide.request.target.Target

import jp.wasabeef.glide.transformations.CropCircleTransformation

import org.apache.commons.lang3.StringUtils

import ru.evdedor.dating.api.PAGE_SIZE
import ru.evdedor.dating.api.responses.UserListContentResponse
import ru.evdedor.dating.api.responses.content.UserContent
import ru.evdedor.dating.db.HeartUser
import ru.evdedor.dating.loaders.result.LoaderResult
import ru.evdedor.dating.ui.activities.DiscussionProfileActivity
import ru.evdedor.dating.ui.fragments.base.BaseFragment
import ru.evdedor.dating.ui.fragments.base.BaseTabLayoutFragment
import ru.evdedor.dating.ui.fragments.dialog.CreateAlertDialogFragment
import ru.evdedor.dating.utils.AppExceptionResult
import ru.evdedor.dating.utils.DividerItemDecoration
import ru.evdedor.dating.utils.PhotoUtils
import ru.evdedor.dating.utils.Rate
import ru.evdedor.dating.utils.RateObserver
import ru.evdedor.dating.widget.TabsSwitcher

import rx.Observable

class NearMeFragment : BaseTabLayoutFragment() {
    companion object {
        @JvmStatic
        fun create(): BaseFragment = NearMeFragment()
    }

    /**
     * One list row holding up to two users. header is taken from the row's first user.
     * isByDistance records which endpoint the row's users came from, and getUsersCount relies on
     * it to compute paging offsets.
     */
    class NearListItem {
        var header: String? = null
        var user1: HeartUser? = null
        var user2: HeartUser? = null
        var isByDistance = true
    }

    /**
     * Used only as the log tag in loadUsers' error handler. Its value is a literal string, not the
     * class name.
     */
    val TAG = "javaClass"

    /**
     * Passed to DiscussionProfileActivity.start, and checked in onActivityResult to recognise that
     * screen's result.
     */
    val SHOW_PROFILE_REQUEST_CODE = 11

    @BindView(R.id.tabs_switcher)
    lateinit var tabsSwitcher: TabsSwitcher
    @BindView(R.id.recycler_view)
    lateinit var mRecyclerView: RecyclerView

    private var chatListAvatarSize: Int = 0
    var refreshView: SwipeRefreshLayout? = null
        private set

    /**
     * True while the next request to that endpoint may still return users. A flag turns false once
     * a page comes back shorter than PAGE_SIZE. The adapter also reads both flags to decide
     * whether to offer "show more".
     */
    private var hasMoreByDistance = true
    private var hasMoreByCity = true

    /**
     * Built lazily because it needs a non-null context. That context first exists by
     * onViewCreated, where the adapter is first used.
     */
    private val mUserAdapter: UserAdapter by lazy { UserAdapter(context!!) }

    override val actionBarTitle: String by lazy { getString(R.string.fragment_who_is_near) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        chatListAvatarSize = resources.getDimensionPixelOffset(R.dimen.chat_list_avatar_size)
        return inflater.inflate(R.layout.fragment_who_is_near, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        bind(ButterKnife.bind(this, view))
        refreshView = view.findViewById<SwipeRefreshLayout>(R.id.refresh)

        tabsSwitcher.init(TabsSwitcher.ActiveTab.RIGHT, {
            baseStackActivity?.replaceRootFragment(DiscussionFragment.create())
        }, {
            baseStackActivity?.replaceRootFragment(NearMeFragment.create())
        }, R.string.fragment_discussion, R.string.fragment_who_is_near)
        // The Discussion/Near tab switcher is shown only when the login preference enables the
        // discussion A/B test.
        tabsSwitcher.visibility = if (loginPrefs.isAbTestDiscussionEnabled()) View.VISIBLE else View.GONE

        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mRecyclerView.layoutManager = layoutManager

        val drawable: Drawable? = context!!.getResources().getDrawable(R.drawable.shape_rectangle)
        mRecyclerView.addItemDecoration(DividerItemDecoration(drawable))
        mRecyclerView.adapter = mUserAdapter
        mRecyclerView.setHasFixedSize(true)
        // Kept hidden until the first load finishes, when doOnUnsubscribe makes it visible.
        mRecyclerView.visibility = View.GONE

        // A refresh starts paging from scratch. Clearing the adapter resets both offsets from
        // getUsersCount to zero.
        refreshView?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                mUserAdapter.clear()
                hasMoreByDistance = true
                hasMoreByCity = true
                loadUsers()
            }
        })

        // The initial load uses the same reset as a refresh, so views recreated on the same
        // fragment never append to stale rows.
        mUserAdapter.clear()
        hasMoreByDistance = true
        hasMoreByCity = true
        loadUsers()

        analyticsManager.view_nearby()
    }

    private fun proceedToEmptyFragment() {
        baseStackActivity?.replaceRootFragment(NearMeEmptyFragment.create())
    }

    private fun proceedToAdapterView() {
        refreshView?.visibility = View.VISIBLE
    }

    // Users sorted by distance are paged first; once they run out, users from the same city follow.
    protected fun loadUsers() {
        // Hidden fragments do not load. A later "show more" click or refresh retries.
        if (isHidden) {
            return
        }
        // The offset is the number of users already held in distance rows. The distance request is
        // sent on every call, even after distance results ran out; its response is then ignored
        // inside flatMap.
        newApi.getNearMeByDistance(authPrefs.accessToken!!, mUserAdapter.getUsersCount(true), PAGE_SIZE)
                .flatMap {
                    // Once distance paging is finished, the city endpoint is queried with the
                    // city-row offset. When the city results are finished too, an empty response
                    // is emitted so the subscriber still runs.
                    if (!hasMoreByDistance) {
                        if (hasMoreByCity) {
                            newApi.getNearMeByCity(authPrefs.accessToken!!, mUserAdapter.getUsersCount(false), PAGE_SIZE)
                        } else {
                            return@flatMap Observable.just(UserListContentResponse())
                        }
                    } else {
                        // Throwing here aborts the chain and routes to the error callback, where
                        // AppExceptionResult is passed to onLoadFailed.
                        val result = LoaderResult.getResult(it)
                        if (LoaderResult.OK != result) {
                            throw AppExceptionResult(result)
                        }
                        val users = it.response ?: arrayListOf<UserContent>()
                        val heartUsers = ArrayList<HeartUser>()
                        for (userContent in users) {
                            heartUsers.add(HeartUser.valueOf(userContent))
                        }
                        mUserAdapter.add(heartUsers, true)
                        // A page shorter than PAGE_SIZE ends distance paging. The first city page
                        // is then requested in the same chain, so city rows follow directly.
                        // Otherwise a placeholder response is emitted, which the subscriber skips
                        // because hasMoreByDistance is still true.
                        hasMoreByDistance = users.size >= PAGE_SIZE
                        if (!hasMoreByDistance) {
                            newApi.getNearMeByCity(authPrefs.accessToken!!, mUserAdapter.getUsersCount(false), PAGE_SIZE)
                        } else {
                            Observable.just(UserListContentResponse())
                        }
                    }
                }
                .doOnSubscribe {
                    // The progress dialog is shown only when the swipe spinner is not already
                    // visible, so a pull-to-refresh does not display both.
                    if (!(refreshView?.isRefreshing ?: false)) {
                        showLoadingProgressDialog()
                    }
                }
                .doOnUnsubscribe {
                    // Runs when the chain ends, whether by success or error. It reveals the list
                    // and clears both loading indicators.
                    mRecyclerView.visibility = View.VISIBLE
                    dismissProgressDialog()
                    refreshView?.isRefreshing = false
                }
                .subscribe({
                    // Only city responses are processed here. flatMap sets hasMoreByDistance to
                    // false before emitting anything from the city endpoint.
                    if (!hasMoreByDistance) {
                        val result = LoaderResult.getResult(it)
                        if (LoaderResult.OK != result) {
                            throw AppExceptionResult(result)
                        }
                        val users = it.response ?: arrayListOf<UserContent>()
                        val heartUsers = ArrayList<HeartUser>()
                        for (userContent in users) {
                            heartUsers.add(HeartUser.valueOf(userContent))
                        }
                        mUserAdapter.add(heartUsers, false)
                        hasMoreByCity = users.size >= PAGE_SIZE
                        // The empty-state screen replaces this fragment only when no rows exist
                        // and both endpoints report no more users. In every other case the list
                        // stays.
                        if (mUserAdapter.isEmpty && !hasMoreByDistance && !hasMoreByCity) {
                            proceedToEmptyFragment()
                        } else {
                            proceedToAdapterView()
                        }
                    }
                }, { exception ->
                    Log.e(TAG, exception.message, exception)
                    // Result-coded failures go to the shared onLoadFailed handling. Any other
                    // exception shows a generic "unexpected error" alert.
                    if (exception is AppExceptionResult) {
                        onLoadFailed(exception.result, false, false)
                    } else {
                        val dialogFragment = CreateAlertDialogFragment.newInstanceAlertComplaintsOk(null,
                                getString(R.string.unexpected_error), null)
                        baseDialogActivity?.createDialog(dialogFragment)
                    }
                })
    }

    /**
     * The profile screen returns the user, the rate and an optional message as extras. A missing
     * or mistyped user or rate ends handling silently.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (Activity.RESULT_OK == resultCode &&
                SHOW_PROFILE_REQUEST_CODE == requestCode &&
                null != data) {
            val heartUser = data.getSerializableExtra("user") as? HeartUser ?: return
            val rate = data.getSerializableExtra("user_rate") as? Rate ?: return
            val rateMessage = data.getStringExtra("user_rate_message")
            when (rate) {
                Rate.SUPER_LIKE, Rate.LIKE, Rate.DISLIKE -> {
                    // After the server accepts the rating, the stored HeartUser is replaced: it is
                    // deleted, then saved with the new rate. A super like that produced matches
                    // removes the user from the list. Like and dislike refresh the user's cell in
                    // place. A super like without matches leaves the list untouched.
                    RateObserver(this, heartUser.userId, rate, rateMessage)
                            .subscribe({
                                HeartUser.delete(heartUser.userId)
                                heartUser.setRate(rate)
                                heartUser.save()
                                if (rate == Rate.SUPER_LIKE) {
                                    val response = it.response
                                    if (null != response) {
                                        val matches = response.matches
                                        if (null != matches && !matches.isEmpty()) {
                                            mUserAdapter.remove(heartUser)
                                        }
                                    }
                                } else {
                                    mUserAdapter.updateUser(heartUser)
                                }
                            })
                }
                else -> {}
            }
        }
    }

    /**
     * Views for a single user cell. photoTarget is created once per holder, so a recycled holder
     * hands Glide the same target, and the new load replaces the earlier one.
     */
    class UserHolder(view: View) : RecyclerView.ViewHolder(view) {
        @BindView(R.id.age)
        lateinit var age: TextView

        @BindView(R.id.name)
        lateinit var nameView: TextView

        @BindView(R.id.online)
        lateinit var onlineView: ImageView

        @BindView(R.id.photo)
        lateinit var photoView: ImageView

        @BindView(R.id.super_like)
        lateinit var superLikeView: ImageView

        val photoTarget: Target<Bitmap>

        private val rootView: View

        init {
            ButterKnife.bind(this, view)
            photoTarget = BitmapImageViewTarget(photoView)
            rootView = view
        }
    }

    /**
     * One row: left and right user cells, the header views, and the "show more" control that
     * appears only on the last row.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        @BindView(R.id.distance_header)
        lateinit var distanceHeader: TextView

        @BindView(R.id.distance_header_holder)
        lateinit var distanceHeaderHolder: View

        @BindView(R.id.header_for_empty_city)
        lateinit var headerForEmptyCity: View

        @BindView(R.id.show_more)
        lateinit var showMoreView: View

        val userLeftHolder: UserHolder
        val userRightHolder: UserHolder

        init {
            ButterKnife.bind(this, view)
            val leftView = view.findViewById<View>(R.id.user_left)
            userLeftHolder = UserHolder(leftView)
            val rightView = view.findViewById<View>(R.id.user_right)
            userRightHolder = UserHolder(rightView)
        }
    }

    /**
     * Flattens pages of users into rows of two. The rows are grouped by header and by source
     * endpoint.
     */
    inner class UserAdapter(private val context: Context) : RecyclerView.Adapter<ViewHolder>() {
        private val items = ArrayList<NearListItem>()
        /**
         * Ascending upper bounds for the distance buckets used by getGroup.
         */
        private val distanceGroups = arrayListOf(5, 10)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent?.context).inflate(R.layout.list_item_who_near_me, parent, false)
            return ViewHolder(view)
        }

        /**
         * A header is drawn only on the first row of a run of rows sharing it. For example, rows
         * headed "A", "A", "B" show headers on rows 0 and 2. A blank header hides the header, and
         * on row 0 it shows the empty-city header instead.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = items[position]
            initUserView(holder.userLeftHolder, item.user1)
            initUserView(holder.userRightHolder, item.user2)
            holder.distanceHeader.text = item.header
            holder.headerForEmptyCity.visibility = View.GONE
            if (StringUtils.isBlank(item.header)) {
                if (position == 0) {
                    holder.headerForEmptyCity.visibility = View.VISIBLE
                }
                holder.distanceHeaderHolder.visibility = View.GONE
            } else if (position != 0 && item.header.equals(items[position - 1].header)) {
                holder.distanceHeaderHolder.visibility = View.GONE
            } else {
                holder.distanceHeaderHolder.visibility = View.VISIBLE
            }

            // Only the last row carries "show more". When both endpoints are finished it becomes
            // INVISIBLE rather than GONE, so the row keeps its space. A click loads the next page
            // with the offsets current at that moment.
            if (position == items.lastIndex) {
                if (!hasMoreByDistance && !hasMoreByCity) {
                    holder.showMoreView.visibility = View.INVISIBLE
                } else {
                    holder.showMoreView.visibility = View.VISIBLE
                    holder.showMoreView.setOnClickListener {
                        loadUsers()
                    }
                }
            } else {
                holder.showMoreView.visibility = View.GONE
            }
        }

        private fun initUserView(holder: UserHolder, user: HeartUser?) {
            // A null user hides the cell. This happens for the right cell of a row holding only
            // one user.
            if (null == user) {
                holder.itemView.visibility = View.GONE
            } else {
                holder.itemView.visibility = View.VISIBLE
                holder.nameView.text = user.name
                holder.onlineView.visibility = if (user.isOnline) View.VISIBLE else View.GONE
                holder.superLikeView.visibility = if (user.isSuperLikedMe) View.VISIBLE else View.GONE
                val transformations = arrayListOf<Transformation<Bitmap>>(CropCircleTransformation(Glide.get(context).bitmapPool))
                // Wide-screen layouts load the medium avatar; others load the small one.
                val avatar = if (context.getResources().getBoolean(R.bool.is_wide_screen)) {
                    user.mediumAvatar
                } else {
                    user.smallAvatar
                }
                // The avatar is loaded as a bitmap and cropped to a circle. A sex-specific default
                // image shows until the load finishes or if it fails.
                val builder: BitmapRequestBuilder<String, Bitmap> = Glide
                        .with(context)
                        .load(avatar)
                        .asBitmap()
                        .placeholder(PhotoUtils.getDefault(user.sex))

                builder.transform(*transformations.toTypedArray())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.photoTarget)

                holder.age.text = user.age.toString()
                // Opening the profile with a request code lets onActivityResult receive the rating
                // made there.
                holder.itemView.setOnClickListener {
                    analyticsManager.click_profile_from_nearby()
                    DiscussionProfileActivity.start(this@NearMeFragment, user, SHOW_PROFILE_REQUEST_CODE)
                }
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Counts users in rows from one endpoint, and that count becomes the request offset. For
         * example, three distance rows with the last holding only user1 give 2 + 2 + 1 = 5.
         */
        fun getUsersCount(isByDistance: Boolean) : Int {
            var count = 0
            items.forEach {
                if (it.isByDistance == isByDistance) {
                    if (it.user2 != null) {
                        count += 2
                    } else {
                        count += 1
                    }
                }
            }
            return count
        }

        fun clear() {
            items.clear()
            notifyDataSetChanged()
        }

        /**
         * Fills the last row's free slot, or starts a new row when the last row is full, the
         * endpoint differs, or the header differs. For example, distance users at 3, 4 and 7 km
         * get buckets 5, 5 and 10, giving rows [3, 4] and [7]. A blank header never forces a new
         * row, so a user with no city joins the previous row.
         */
        fun add(users: List<HeartUser>, isByDistance: Boolean) {
            for (user in users) {
                var item: NearListItem
                if (items.isEmpty()) {
                    item = NearListItem()
                    item.isByDistance = isByDistance
                    items.add(item)
                } else {
                    item = items[items.lastIndex]
                }

                if (item.user1 != null && item.user2 != null) {
                    item = NearListItem()
                    item.isByDistance = isByDistance
                    items.add(item)
                }

                // The header is compared with the one derived from the row's first user, not with
                // the stored item.header.
                val headerCurrentUser = getHeader(user, isByDistance)
                if (item.user1 == null) {
                    item.user1 = user
                    item.header = headerCurrentUser
                    continue
                }
                val headerUser1 = getHeader(item.user1!!, isByDistance)
                if ((!StringUtils.isBlank(headerCurrentUser) && headerUser1 != headerCurrentUser) ||
                        item.isByDistance != isByDistance) {
                    item = NearListItem()
                    item.isByDistance = isByDistance
                    items.add(item)
                    item.user1 = user
                    item.header = headerCurrentUser
                    continue
                }

                item.user2 = user
            }

            notifyDataSetChanged()
        }

        /**
         * Distance mode formats the bucket into a string resource. City mode returns the user's
         * city, which may be null and then counts as blank.
         */
        private fun getHeader(user: HeartUser, isByDistance: Boolean): String? {
            val string: String?
            if (isByDistance) {
                string = context.getString(R.string.near_user_header_distance, getGroup(user.distance))
            } else {
                string = user.city
            }
            return string
        }

        /**
         * Returns the first bound strictly greater than the distance, and the last bound for
         * anything larger. With bounds 5 and 10: 3 maps to 5, 5 maps to 10, and 12 maps to 10.
         */
        private fun getGroup(distance: Int): Int {
            distanceGroups.forEach {
                if (it > distance) {
                    return it
                }
            }

            return distanceGroups[distanceGroups.lastIndex]
        }

        val isEmpty: Boolean
            get() = items.isEmpty()

        /**
         * Replaces whichever slot holds the same userId, then rebinds only that row. A user not in
         * the list is ignored.
         */
        fun updateUser(heartUser: HeartUser) {
            val userIndex = getUserIndex(heartUser)
            if (userIndex != -1) {
                val item = items[userIndex]
                if (item.user1?.userId == heartUser.userId) {
                    item.user1 = heartUser
                } else {
                    item.user2 = heartUser
                }
                notifyItemChanged(userIndex)
            }
        }

        /**
         * If the user is the sole occupant, the whole row is deleted. If the user is first with a
         * partner, the partner shifts into the left slot. If the user is second, that slot is
         * cleared. Each case notifies only the affected row.
         */
        fun remove(heartUser: HeartUser) {
            val userIndex = getUserIndex(heartUser)
            if (userIndex != -1) {
                val item = items[userIndex]
                if (item.user1?.userId == heartUser.userId) {
                    if (item.user2 == null) {
                        items.removeAt(userIndex)
                        notifyItemRemoved(userIndex)
                    } else {
                        item.user1 = item.user2
                        item.user2 = null
                        notifyItemChanged(userIndex)
                    }
                } else {
                    item.user2 = null
                    notifyItemChanged(userIndex)
                }
            }
        }

        /**
         * Linear scan that returns the first row holding the userId in either slot, or -1 when the
         * user is absent.
         */
        private fun getUserIndex(heartUser: HeartUser): Int {
            var index = 0
            items.forEach {
                if (it.user1?.userId == heartUser.userId) {
                    return index
                }
                if (it.user2?.userId == heartUser.userId) {
                    return index
                }
                index++
            }
            return -1
        }
    }
}
