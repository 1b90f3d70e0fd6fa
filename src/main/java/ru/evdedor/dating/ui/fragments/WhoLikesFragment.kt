/*
 * Shows a list of users who liked a discussion or a comment, blurring their avatars unless the
 * current user is subscribed. The companion builds the fragment either with a ready user list or
 * with conversation and comment ids. onViewCreated reads those arguments and either fills the list
 * at once or loads the likes from the API. onResume refreshes the subscription flag and redraws,
 * so blur and tap handling follow the latest state. Taps open the user's own settings, a chat
 * profile, a discussion profile or the subscription purchase screen, and ratings made on the
 * discussion profile come back through onActivityResult.
 */
package ru.evdedor.dating.ui.fragments

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import com.beeline.oneplusone.client.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.bumptech.glide.request.target.Target

import java.io.Serializable

import jp.wasabeef.glide.transformations.BlurTransformation
import jp.wasabeef.glide.transformations.CropCircleTransformation
import jp.wasabeef.glide.transformations.CropTransformation

import ru.evdedor.dating.db.ChatUser
import ru.evdedor.dating.db.HeartUser
import ru.evdedor.dating.loaders.result.LoaderResult
import ru.evdedor.dating.api.responses.GetLikesMeResponse
import ru.evdedor.dating.ui.activities.BuySubscriptionActivity
import ru.evdedor.dating.ui.activities.ChatProfileActivity
import ru.evdedor.dating.ui.activities.DiscussionProfileActivity
import ru.evdedor.dating.ui.activities.SettingsProfileActivity
import ru.evdedor.dating.ui.fragments.base.BaseFragment
import ru.evdedor.dating.ui.fragments.base.BaseToolbarFragment
import ru.evdedor.dating.utils.AdvertisementType
import ru.evdedor.dating.utils.DividerItemDecoration
import ru.evdedor.dating.utils.EndOffsetItemDecoration
import ru.evdedor.dating.utils.ObserverAdapter
import ru.evdedor.dating.utils.PhotoUtils
import ru.evdedor.dating.utils.Rate
import ru.evdedor.dating.utils.RateObserver

import rx.android.schedulers.AndroidSchedulers

class WhoLikesFragment : BaseToolbarFragment() {

    /**
     * Resolved lazily because getString needs the fragment attached to a context.
     */
    override val actionBarTitle: String by lazy { getString(R.string.fragment_conversation_likes_title) }

    /**
     * onActivityResult acts only on results for REQUEST_CODE_VIEW_HEART_USER.
     */
    private final val REQUEST_CODE_VIEW_HEART_USER = 11
    private final val REQUEST_CODE_VIEW_MY_PROFILE = 12

    @BindView(R.id.user_list)
    lateinit var userList: RecyclerView

    /**
     * The adapter reads this list directly, so it is cleared and refilled in place and never
     * reassigned.
     */
    val users: ArrayList<HeartUser> = ArrayList()
    val adapter: Adapter = Adapter()

    /**
     * Updated only in onResume. It decides both the avatar blur and whether a tap opens a profile
     * or the purchase screen.
     */
    var isSubscribed = false
        private set

    /**
     * True when the fragment was created with a ready user list. It picks which analytics event a
     * tap reports.
     */
    var isLikedDiscussion = false
        private set

    /**
     * Pixel edge of the square crop applied to every avatar.
     */
    val avatarSize: Int by lazy { context!!.resources.getDimensionPixelSize(R.dimen.conversation_likes_avatar) }

    inner class Adapter : RecyclerView.Adapter<ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val v = LayoutInflater.from(parent?.context)
                    .inflate(R.layout.item_who_likes_fragment_list, parent, false)
            val vh = ViewHolder(v)
            return vh
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val user = users[position]

            // The order of transformations matters: blur first, and only when unsubscribed, then a
            // square crop to avatarSize, then a circle crop. A subscribed user gets just the two
            // crops.
            val transformations: MutableList<Transformation<Bitmap>> = ArrayList()
            if (!isSubscribed) {
                transformations.add(BlurTransformation(context, Glide.get(context).bitmapPool))
            }
            transformations.add(CropTransformation(Glide.get(context).bitmapPool, avatarSize, avatarSize))
            transformations.add(CropCircleTransformation(Glide.get(context).bitmapPool))

            // Loading into the holder's single reusable target lets a recycled row's new request
            // take the place of its earlier one.
            Glide.with(context)
                    .load(user.smallAvatar)
                    .asBitmap()
                    .placeholder(PhotoUtils.getDefault(user.sex))
                    .transform(*transformations.toTypedArray())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.avatarTarget)

            holder.nameView.text = user.name
            holder.ageView.text = user.age.toString()
            // GONE hides the online marker without leaving empty space in the row.
            holder.onlineView.visibility = if (user.isOnline) View.VISIBLE else View.GONE

            // The listener captures this row's user, but it reads isSubscribed and
            // isLikedDiscussion when the tap happens, not at bind time.
            holder.rootView.setOnClickListener {
                if (isLikedDiscussion) {
                    // Analytics reads the subscription from prefs directly, which can differ from
                    // the cached isSubscribed if it changed after onResume.
                    analyticsManager.tap_wholike_conv(subscriptionPrefs.isSubscribed())
                } else {
                    analyticsManager.tap_wholike_comment(subscriptionPrefs.isSubscribed())
                }
                if (isSubscribed) {
                    // User ids are compared as strings against the stored login id. A match means
                    // the user tapped themselves and opens their own settings.
                    if (user.userId.toString() == loginPrefs.getId()) {
                        SettingsProfileActivity.startForResult(this@WhoLikesFragment,
                                REQUEST_CODE_VIEW_MY_PROFILE)
                    } else {
                        // A user with an existing chat opens the chat profile. Otherwise the
                        // discussion profile opens with the request code that onActivityResult
                        // handles.
                        val chatUser = ChatUser.load(user.userId)
                        if (chatUser == null) {
                            DiscussionProfileActivity.start(this@WhoLikesFragment, user,
                                    REQUEST_CODE_VIEW_HEART_USER)
                        } else {
                            ChatProfileActivity.startForResult(this@WhoLikesFragment, -1, chatUser)
                        }
                    }
                } else {
                    // Unsubscribed taps always go to the purchase screen, using the comment ad
                    // type in both modes.
                    BuySubscriptionActivity.start(activity, AdvertisementType.WHO_LIKE_YOUR_COMMENTS)
                }
            }
        }

        override fun getItemCount(): Int {
            return users.size
        }

    }

    /**
     * The holder creates its own ButterKnife binding.
     */
    class ViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        @BindView(R.id.avatar)
        lateinit var avatarView: ImageView

        @BindView(R.id.age)
        lateinit var ageView: TextView

        @BindView(R.id.name)
        lateinit var nameView: TextView

        @BindView(R.id.online)
        lateinit var onlineView: View

        val avatarTarget: Target<Bitmap>

        init {
            // Binding must run before avatarTarget is built, because reading the lateinit
            // avatarView earlier would throw.
            ButterKnife.bind(this, rootView)

            avatarTarget = BitmapImageViewTarget(avatarView)
        }

    }

    companion object {
        /**
         * The argument keys must match those read in onViewCreated.
         */
        fun create(conversationId: Int, commentId: Int): BaseFragment {
            val f = WhoLikesFragment()
            val b = Bundle()
            b.putInt("EXTRA_COMMENT_ID", commentId)
            b.putInt("EXTRA_CONVERSATION_ID", conversationId)
            f.arguments = b
            return f
        }

        fun create(users: List<HeartUser>): BaseFragment {
            val f = WhoLikesFragment()
            val b = Bundle()
            // The cast fails at runtime if the passed list's class is not Serializable.
            b.putSerializable("EXTRA_USERS", users as Serializable)
            f.arguments = b
            return f
        }
    }

    override
    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_who_likes, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val unbinder = ButterKnife.bind(this, view)

        bind(unbinder)

        // Any online-status change redraws the whole list and ignores which user changed. Adding
        // the subscription to mSubscription ties its lifetime to the base fragment's tracking.
        mSubscription.add(chatClient.onlineChangedObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ObserverAdapter<Pair<String, Boolean>>() {
                    override fun onNext(stringBooleanPair: Pair<String, Boolean>) {
                        adapter.notifyDataSetChanged()
                    }
                }))

        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        val divider = ContextCompat.getDrawable(context!!, R.drawable.discussion_list_item_divider)
        userList.addItemDecoration(DividerItemDecoration(divider))

        // The same divider drawable is loaded a second time for the end offset decoration.
        val endDivider = ContextCompat.getDrawable(context!!, R.drawable.discussion_list_item_divider)
        userList.addItemDecoration(EndOffsetItemDecoration(endDivider))

        userList.layoutManager = layoutManager
        userList.adapter = adapter

        // The !! throws if the fragment was not built through create. A missing EXTRA_USERS
        // selects comment mode, where getInt falls back to 0 for any absent id.
        val `in` = arguments!!
        val usersList = `in`.getSerializable("EXTRA_USERS") as List<HeartUser>?
        if (usersList != null) {
            isLikedDiscussion = true
            this.users.clear()
            this.users.addAll(usersList)
        } else {
            isLikedDiscussion = false
            val conversationId = `in`.getInt("EXTRA_CONVERSATION_ID")
            val commentId = `in`.getInt("EXTRA_COMMENT_ID")
            startLoadLikesForComment(conversationId, commentId)
        }
    }

    override fun onResume() {
        super.onResume()

        // Cached here so the adapter does not read prefs for every row.
        this.isSubscribed = subscriptionPrefs.isSubscribed()

        // A redraw makes the blur and tap handling reflect a subscription bought while the
        // fragment was paused.
        adapter.notifyDataSetChanged()
    }

    private fun startLoadLikesForComment(conversationId: Int, commentId: Int) {
        val token = authPrefs.getAccessToken()
        // Without an access token nothing is requested and the list stays empty.
        if (token != null) {
            // The progress dialog is shown on subscribe and dismissed when the response arrives,
            // before the result is examined.
            val subscription = conversationApi.getCommentLikes(token, conversationId, commentId)
                    .doOnSubscribe { showLoadingProgressDialog() }
                    .doOnNext { dismissProgressDialog() }
                    .subscribe(object : ObserverAdapter<GetLikesMeResponse>() {
                        override fun onNext(result: GetLikesMeResponse) {
                            val loaderResult = LoaderResult.getResult(result)
                            // FAILED is passed to onLoadFailed. OK with an empty response keeps
                            // the current list unchanged, and any other result is ignored.
                            when (loaderResult) {
                                LoaderResult.FAILED -> onLoadFailed(loaderResult, false, false)
                                LoaderResult.OK -> {
                                    // The !! throws if an OK result carries a null response.
                                    if (result.response!!.isNotEmpty()) {
                                        users.clear()
                                        result.response?.forEach {
                                            users.add(HeartUser.valueOf(it))
                                        }
                                        adapter.notifyDataSetChanged()
                                    }
                                }
                            }
                        }
                    })
            mSubscription.add(subscription)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only an OK result from the discussion profile is handled. It needs both the user and the
        // rate extras, while the message is optional.
        if (requestCode == REQUEST_CODE_VIEW_HEART_USER && resultCode == Activity.RESULT_OK) {
            val user = data?.getSerializableExtra("user") as HeartUser?
            val rate = data?.getSerializableExtra("user_rate") as Rate?
            val rateMessage = data?.getStringExtra("user_rate_message")
            if (user != null && rate != null) {
                when (rate) {
                    // Only SUPER_LIKE, LIKE and DISLIKE are forwarded to RateObserver, and any
                    // other rate is dropped.
                    Rate.SUPER_LIKE, Rate.LIKE, Rate.DISLIKE -> {
                        RateObserver(this, user.userId, rate, rateMessage).subscribe()
                    }
                    else -> {}
                }
            }
        }
        // The super call runs for every request code, handled here or not.
        super.onActivityResult(requestCode, resultCode, data)
    }
}
