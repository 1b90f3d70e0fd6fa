/*
 * Shows one conversation as a scrolling list: a header with the author, title, text and like
 * state, followed by its comments, and lets the user comment, reply, like, delete and complain.
 * The conversation arrives as a serialized argument and is changed in place as server responses
 * come in, so the header always renders from that shared object. Each request is an observable
 * built from conversationApi with the stored access token and tracked in mSubscription. An
 * observer answers each request and updates mCommentCount, the adapter and, for state changes, the
 * hosting activity's result. The adapter keeps position 0 for the header and shifts every comment
 * by one, and paging compares mCommentCount with the number of comments already loaded.
 */
package ru.evdedor.dating.ui.fragments

import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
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

import jp.wasabeef.glide.transformations.CropCircleTransformation
import jp.wasabeef.glide.transformations.CropTransformation

import org.joda.time.DateTime
import org.joda.time.Days
import org.joda.time.Interval
import org.joda.time.format.DateTimeFormatter
import org.joda.time.format.DateTimeFormatterBuilder

import ru.evdedor.dating.analytics.Event
import ru.evdedor.dating.api.responses.Comment
import ru.evdedor.dating.api.responses.Conversation
import ru.evdedor.dating.api.responses.ConversationCommentsResponse
import ru.evdedor.dating.api.responses.ConversationsResponse
import ru.evdedor.dating.api.responses.GetLikesMeResponse
import ru.evdedor.dating.api.responses.LikeResponse
import ru.evdedor.dating.api.responses.Response
import ru.evdedor.dating.api.responses.content.UserContent
import ru.evdedor.dating.db.ChatUser
import ru.evdedor.dating.db.HeartUser
import ru.evdedor.dating.loaders.result.LoaderResult
import ru.evdedor.dating.prefs.SubscriptionPrefsImpl
import ru.evdedor.dating.receiver.BaseBroadcastReceiver
import ru.evdedor.dating.ui.activities.BuySubscriptionActivity
import ru.evdedor.dating.ui.activities.ChatProfileActivity
import ru.evdedor.dating.ui.activities.DiscussionProfileActivity
import ru.evdedor.dating.ui.activities.SettingsProfileActivity
import ru.evdedor.dating.ui.activities.WhoLikesActivity
import ru.evdedor.dating.ui.fragments.base.BaseFragment
import ru.evdedor.dating.ui.fragments.base.BaseToolbarFragment
import ru.evdedor.dating.utils.AdvertisementType
import ru.evdedor.dating.utils.DividerItemDecoration
import ru.evdedor.dating.utils.ObserverAdapter
import ru.evdedor.dating.utils.Patterns
import ru.evdedor.dating.utils.PhotoUtils
import ru.evdedor.dating.utils.PushConversationComment
import ru.evdedor.dating.utils.Rate
import ru.evdedor.dating.utils.RateObserver
import ru.evdedor.dating.utils.TransformFilter
import ru.evdedor.dating.utils.Utils
import ru.evdedor.dating.widget.CommentView
import ru.evdedor.dating.widget.LikeView
import ru.evdedor.dating.widget.LikedMeUsersView

class CommentDiscussionFragment: BaseToolbarFragment() {
    
    companion object {
        /**
         * Renders an instant as a fixed same-day prefix plus zero-padded 24-hour time; for 9:05
         * the output ends in 09:05.
         */
        private val TODAY_FORMATTER: DateTimeFormatter
            = DateTimeFormatterBuilder()
            .appendLiteral("сегодня в ")
            .appendHourOfDay(2)
            .appendLiteral(':')
            .appendMinuteOfHour(2)
            .toFormatter()

        /**
         * Same layout as TODAY_FORMATTER, with the previous-day prefix.
         */
        private val YESTERDAY_FORMATTER: DateTimeFormatter
            = DateTimeFormatterBuilder()
            .appendLiteral("вчера в ")
            .appendHourOfDay(2)
            .appendLiteral(':')
            .appendMinuteOfHour(2)
            .toFormatter()

        /**
         * Day of month without padding, the month name in the default locale, then the padded
         * time; day 3 at 14:07 prints 3, the month name and 14:07.
         */
        private val GENERAL_FORMATTER: DateTimeFormatter
            = DateTimeFormatterBuilder()
            .appendDayOfMonth(1)
            .appendLiteral(' ')
            .appendMonthOfYearText()
            .appendLiteral(" в ")
            .appendHourOfDay(2)
            .appendLiteral(':')
            .appendMinuteOfHour(2)
            .toFormatter()


        /**
         * The only supported way to build this fragment: the conversation is stored under the
         * "conversation" key that mConversation later reads, so a fragment built any other way has
         * no conversation to show.
         */
        fun create(conversation: Conversation): BaseFragment {
            val fragment = CommentDiscussionFragment()
            val args = Bundle()
            args.putSerializable("conversation", conversation)
            fragment.arguments = args
            return fragment
        }


        /**
         * Picks a formatter by testing today's and yesterday's half-open day intervals in the
         * default zone. At noon, 08:00 today prints with the today prefix, 23:30 yesterday prints
         * with the yesterday prefix, and anything before yesterday or after today uses
         * GENERAL_FORMATTER. Joda treats a null instant as the current moment, so a null date
         * prints as today with the current time.
         */
        private fun dateToText(dateTime: DateTime?): String {
            // Spans from the start of the current day for one calendar day; a Days period keeps
            // the end at the next midnight even across daylight-saving changes.
            val today = Interval(DateTime.now().withTimeAtStartOfDay(), Days.ONE)
            val yesterday = Interval(DateTime.now().withTimeAtStartOfDay().minus(Days.ONE), Days.ONE)

            return when {
                today.contains(dateTime)     -> TODAY_FORMATTER.print(dateTime)
                yesterday.contains(dateTime) -> YESTERDAY_FORMATTER.print(dateTime)
                else -> GENERAL_FORMATTER.print(dateTime)
            }
        }
    }


    /**
     * Bound in onViewCreated; these lateinit views throw if touched before then.
     */
    @BindView(R.id.discussion_comment_swipe) lateinit var swipeView: SwipeRefreshLayout
    @BindView(R.id.discussion_comment_list) lateinit var commentListView: RecyclerView
    @BindView(R.id.discussion_write_message) lateinit var writeMessageView: EditText

    /**
     * Written into the activity result under "comment_command" together with the conversation id,
     * so the opening screen learns which change happened; each new result replaces the previous
     * one, so only the latest command is delivered.
     */
    enum class Command {
        Delete,
        Like,
        Complaint,
        DeleteComment,
        AddComment,
        ComplaintComment
    }


    override val actionBarTitle: String by lazy { getString(R.string.fragment_comment_discussion_title) }

    /**
     * Whether the logged-in user wrote the conversation; computed in onViewCreated and read while
     * binding the header to choose between the owner's like view and the commenter views.
     */
    private var isConversationMy = false

    /**
     * Read once from the arguments set by create; responses later write comment and like counters
     * into this same object, and the header binds from it.
     */
    internal val mConversation: Conversation by lazy { arguments?.getSerializable("conversation") as Conversation }
    /**
     * Total comment count reported by the server, as opposed to the number loaded into the
     * adapter; the difference drives the show-more footer and the range requested after posting.
     */
    internal var mCommentCount = 0

    /**
     * Header avatar size in whole pixels, used as both width and height of the crop that comes
     * before the circle transformation.
     */
    private val commentDiscussionAvatarSize: Int by lazy {
        resources.getDimension(R.dimen.comment_discussion_avatar_size).toInt()
    }

    private val commentDiscussionListItemAvatarSize: Int by lazy {
        resources.getDimension(R.dimen.comment_discussion_list_item_avatar_size).toInt()
    }

    /**
     * Created on first use and kept for the fragment's lifetime, so it outlives a destroyed view;
     * onViewCreated clears it before reattaching.
     */
    internal val mAdapter: CommentsAdapter by lazy { CommentsAdapter(this) }

    /**
     * Starting offset for the first page. mLimit is the page size and also feeds the show-more
     * count and the refresh range.
     */
    private val mOffset = conversationApi.defaultOffset
    internal var mLimit = conversationApi.defaultLimit

    /**
     * Receivers registered in onResume, held so onPause can unregister exactly those.
     */
    private val mBroadcastReceivers = ArrayList<BroadcastReceiver>()

    /**
     * Author of the comment being replied to; set by replyOnCommentTo, sent as the recipient id
     * with the next comment and cleared after sending.
     */
    private var userToReply: UserContent? = null
    
    /**
     * One shared dialog that cannot be cancelled; it is shown after a conversation or comment
     * complaint succeeds.
     */
    private val mAlertDialog: AlertDialog by lazy {
        AlertDialog.Builder(context).setMessage("Спасибо, мы обязательно рассмотрим ваше обращение").setCancelable(false).setPositiveButton("OK", null).create()
    }

    private val isSubscribed: Boolean = subscriptionPrefs.isSubscribed()

    /**
     * Without a subscription the user is sent to the purchase screen and nothing else changes.
     * Otherwise it prefills the input with the recipient's name and a comma, puts the cursor after
     * it and opens the keyboard; sendMessageClick later strips that prefix. A null user is ignored
     * once the subscription check passes.
     */
    internal fun replyOnCommentTo(user: UserContent?) {
        if (!subscriptionPrefs.isSubscribed()) {
            BuySubscriptionActivity.start(activity, AdvertisementType.ANSWER_ON_COMMENTS)
            return
        }
        
        if (user != null) {
            userToReply = user

            val str = SpannableString("${user.name}, ")

            // The bold span covers the whole prefix, including the comma and its trailing space.
            str.setSpan(StyleSpan(Typeface.BOLD), 0, str.length, 0)

            writeMessageView.setText(str)
            writeMessageView.setSelection(writeMessageView.text.length)

            Utils.showKeyboard(context, writeMessageView)
        }
    }

    /**
     * Sends a complaint about the whole conversation; nothing is sent without an access token. The
     * progress dialog appears on subscription and closes when the response is emitted, and
     * ComplaintConversationObserver handles the result.
     */
    private fun complainOfConversation() {
        authPrefs.accessToken?.let {
            conversationApi.postConversationComplaint(it, mConversation.id)
                    .doOnSubscribe { showWaitProgressDialog() }
                    .doOnNext { dismissProgressDialog() }
                    .subscribe(ComplaintConversationObserver())
                    .let { mSubscription.add(it) }
        }
    }

    /**
     * Same flow as complainOfConversation, but for a single comment id, answered by
     * ComplaintCommentObserver.
     */
    internal fun complainOfComment(commentId: Int) {
        authPrefs.accessToken?.let {
            conversationApi.postConversationCommentComplaint(it, commentId)
                    .doOnSubscribe { showWaitProgressDialog() }
                    .doOnNext { dismissProgressDialog() }
                    .subscribe(ComplaintCommentObserver())
                    .let { mSubscription.add(it) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_comment_discussion, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Views must be bound before any later step here touches swipeView or commentListView.
        val unbinder = ButterKnife.bind(this, view)
        bind(unbinder)

        // Ownership is a case-insensitive string comparison of the author's id with the logged-in
        // id; a missing author or id counts as not mine.
        isConversationMy = mConversation.user?.id?.toString()?.equals(loginPrefs.getId(), true) ?: false
        // Logged once per view creation, with the ownership flag.
        analyticsManager.logViewConversation(isConversationMy)

        commentListView.layoutManager = LinearLayoutManager(context)

        val divider = ContextCompat.getDrawable(context!!, R.drawable.discussion_list_item_divider)
        commentListView.addItemDecoration(DividerItemDecoration(divider, LinearLayoutManager.VERTICAL))

        // The adapter survives view recreation, so comments from an earlier view are dropped here;
        // otherwise the load from mOffset below would append duplicates.
        mAdapter.clear()

        commentListView.adapter = mAdapter

        // A refresh reloads from the start everything already shown plus one page and replaces the
        // list; 20 loaded comments with a limit of 10 request offset 0 and limit 30.
        swipeView.setOnRefreshListener { updateComments(0, mAdapter.commentsCount() + mLimit) }

        // Posted to the view's message queue so the requests start after this setup finishes;
        // comments and likes load independently of each other.
        view.post {
            loadComments(mOffset, mLimit)
            loadLikes()
        }

        // Shows the promotional balloon for this part of the app when the subscription prefs say
        // it is due.
        if (subscriptionPrefs.isNeedToShowAdsBaloon(SubscriptionPrefsImpl.AppPart.Discussion)) {
            showAdvertisementBalloon(SubscriptionPrefsImpl.AppPart.Discussion)
        }
    }

    /**
     * Fetches who liked the conversation; GetConversationLikesObserver hands the users to the
     * header. Runs on start and after every refresh.
     */
    private fun loadLikes() {
        authPrefs.accessToken?.let {
            conversationApi.getConversationLikes(it, mConversation.id)
                    .subscribe(GetConversationLikesObserver())
                    .let { mSubscription.add(it) }
        }
    }

    /**
     * Refresh path: unlike loadComments, it clears the adapter, replaces its content with the
     * returned comments and then reloads the likes. The spinner turns on at subscription and off
     * when the response arrives.
     */
    private fun updateComments(offset: Int, limit: Int) {
        authPrefs.accessToken?.let {
            conversationApi.getConversationComments(it, mConversation.id, offset, limit)
                    .doOnSubscribe { swipeView.isRefreshing = true }
                    .doOnNext { swipeView.isRefreshing = false }
                    .subscribe(object : ObserverAdapter<ConversationCommentsResponse>() {
                        override fun onNext(result: ConversationCommentsResponse) {
                            val loaderResult = LoaderResult.getResult(result)
                            when (loaderResult) {
                                LoaderResult.OK -> {
                                    result.response?.run {
                                        // Server totals are copied into the shared conversation so
                                        // the header's comment counter matches them.
                                        mCommentCount = commentsNumber
                                        mConversation.comments?.commented = commented
                                        mConversation.comments?.number = mCommentCount
                                        comments?.run {
                                            mAdapter.clear()
                                            mAdapter.addAll(this)
                                            loadLikes()
                                        }
                                    }
                                }
                                LoaderResult.FAILED -> onLoadFailed(loaderResult, false, false)
                            }
                        }
                    }).let { mSubscription.add(it) }
        }
    }

    /**
     * Paging path: GetConversationCommentsObserver appends the returned page, so offset should
     * equal the number of comments already loaded, which is what the show-more click passes.
     */
    internal fun loadComments(offset: Int, limit: Int) {
        authPrefs.accessToken?.let {
            conversationApi.getConversationComments(it, mConversation.id, offset, limit)
                    .doOnSubscribe { swipeView.isRefreshing = true }
                    .doOnNext { swipeView.isRefreshing = false }
                    .subscribe(GetConversationCommentsObserver())
                    .let { mSubscription.add(it) }
        }
    }

    /**
     * Sends the typed text as a comment, optionally as a reply to userToReply. The request asks
     * for every comment after those already loaded, so the response both confirms the new comment
     * and fills in any that are not shown yet; PostConversationCommentObserver appends them.
     */
    @OnClick(R.id.discussion_send_message)
    fun sendMessageClick(v: View) {
        val myConv = mConversation.user?.id?.toString()?.equals(loginPrefs.getId(), true) ?: false
        // Ownership is recomputed here with the same comparison rather than read from
        // isConversationMy.
        analyticsManager.logSendCommentConversation(myConv)

        authPrefs.accessToken?.let {
            var message = writeMessageView.text.toString()

            // strip the "<name>," reply prefix; the name is matched literally
            if (userToReply != null)
                message = Regex(Regex.escape("${userToReply?.name},")).replaceFirst(message, "")

            // replaceFirst leaves the space after the comma, so "Ann, hi" becomes " hi", which the
            // trim in the request turns into "hi". Text that is blank after stripping is not sent,
            // and both the input and the reply target stay as they are.
            if (!message.isBlank()) {
                // The unloaded comments plus the new one: with 25 on the server and 10 loaded, the
                // request uses offset 10 and limit 16.
                val limit = mCommentCount - mAdapter.commentsCount() + 1

                conversationApi.postConversationComment(it, mConversation.id, message.trim(), userToReply?.id, mAdapter.commentsCount(), limit)
                        .doOnSubscribe { showWaitProgressDialog() }
                        .doOnNext { dismissProgressDialog() }
                        .subscribe(PostConversationCommentObserver())
                        .let { mSubscription.add(it) }

                // The input and the reply target reset as soon as the request is issued, not when
                // it succeeds.
                writeMessageView.setText(null)

                userToReply = null

                Utils.hideKeyboard(context, v.windowToken)
            }
        }
    }

    /**
     * Puts the author's name into the profile item's title; a missing item or name is tolerated.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        val profileItem = menu.findItem(R.id.action_profile)
        profileItem?.title = getString(R.string.toolbar_title_profile, mConversation.user?.name ?: "")
    }

    /**
     * Owners get the owner menu and everyone else the regular one; the ownership test is the same
     * comparison as in onViewCreated.
     */
    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        val myConv = mConversation.user?.id?.toString()?.equals(loginPrefs.getId(), true) ?: false

        if (myConv)
            inflater?.inflate(R.menu.menu_fragment_comment_discussion_owner, menu)
        else
            inflater?.inflate(R.menu.menu_fragment_comment_discussion, menu)
    }

    /**
     * Every listed item counts as handled, including action_more, which only logs; unknown items
     * go to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var handled = true

        when(item.itemId) {
            R.id.action_profile -> clickOnAvatar(mConversation.user)
            R.id.action_more -> {
                analyticsManager.logEvent(Event.VIEW_CONVERSATION_MENU)
            }
            R.id.action_like -> likeConversation()
            R.id.action_delete -> deleteConversation()
            R.id.action_complain -> {
                analyticsManager.logEvent(Event.TAP_CLAIM_CONV)
                complainOfConversation()
            }
            else -> handled = false
        }

        return handled || super.onOptionsItemSelected(item)
    }

    /**
     * Registers a fresh receiver on each resume. Priority 3 puts it ahead of lower-priority
     * receivers of the same ordered broadcast, which it can then stop with abortBroadcast.
     */
    override fun onResume() {
        super.onResume()

        val intentFilter = IntentFilter("ru.evdedor.dating.new_conversation_comment_gcm_receiver")
        intentFilter.priority = 3

        val broadcastReceiver = NewConversationCommentGcmReceiver()
        context?.registerReceiver(broadcastReceiver, intentFilter)
        mBroadcastReceivers.add(broadcastReceiver)
    }

    /**
     * Unregisters every receiver added since the last resume and clears the list, so the next
     * resume starts from none.
     */
    override fun onPause() {
        for (receiver in mBroadcastReceivers)
            context?.unregisterReceiver(receiver)

        mBroadcastReceivers.clear()

        super.onPause()
    }

    /**
     * Users already known as chat users open the chat profile. For anyone else, the local
     * HeartUser record is replaced with one built from this content and reloaded, then shown in
     * the discussion profile with request code 1, which onActivityResult handles. If reloading
     * yields nothing, no screen opens.
     */
    private fun showProfile(userContent: UserContent) {
        val chatUser = ChatUser.load(userContent.id)
        when {
            chatUser != null -> ChatProfileActivity.startForResult(this, -1, chatUser)
            else -> {
                // Deleting first makes the saved record match this content rather than any copy
                // stored earlier.
                HeartUser.delete(userContent.id)

                val list = ArrayList<UserContent>()
                list.add(userContent)

                HeartUser.save(list)

                HeartUser.load(userContent.id)?.let {
                    DiscussionProfileActivity.start(this, it, 1)
                }
            }
        }
    }

    /**
     * Only OK results for request code 1 are handled, and only when both a HeartUser and a Rate
     * come back. The user is stored if absent and the rate is recorded locally. Like, super like
     * and dislike are also sent through RateObserver with the optional message; any other rate is
     * only stored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            resultCode != Activity.RESULT_OK -> {}
            else -> when (requestCode) {
                1 -> if (data != null) {
                    val heartUser = (data.getSerializableExtra("user") as? HeartUser)
                    if (heartUser != null) {
                        (data.getSerializableExtra("user_rate") as? Rate)?.run {
                            val rateMessage = data.getStringExtra("user_rate_message")

                            if (HeartUser.load(heartUser.userId) == null) {
                                heartUser.save()
                            }
                            HeartUser.updateRates(heartUser.userId, this)

                            when(this) {
                                Rate.LIKE, Rate.SUPER_LIKE, Rate.DISLIKE -> RateObserver(this@CommentDiscussionFragment, heartUser.userId, this, rateMessage).subscribe()
                                else -> {}
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Toggles the conversation like: removes it when the current state is liked and adds it
     * otherwise; a missing likes object counts as not liked. PostConversationLikeObserver applies
     * the returned state.
     */
    internal fun likeConversation() {
        analyticsManager.logEvent(Event.LIKE_CONVERSATION)

        authPrefs.accessToken?.let {
            (if (mConversation.likes?.liked ?: false)
                conversationApi.deleteConversationLike(it, mConversation.id)
            else
                conversationApi.postConversationLike(it, mConversation.id))
                    .doOnSubscribe { showWaitProgressDialog() }
                    .doOnNext { dismissProgressDialog() }
                    .subscribe(PostConversationLikeObserver())
                    .let { mSubscription.add(it) }
        }
    }

    /**
     * Deletes the whole conversation; on success DeleteConversationObserver reports it to the
     * caller and leaves the screen.
     */
    private fun deleteConversation() {
        authPrefs.accessToken?.let {
            conversationApi.deleteConversation(it, mConversation.id)
                    .doOnSubscribe { showWaitProgressDialog() }
                    .doOnNext { dismissProgressDialog() }
                    .subscribe(DeleteConversationObserver())
                    .let { mSubscription.add(it) }
        }
    }

    /**
     * Offset and limit are 0 because the returned comments are not used:
     * DeleteConversationCommentObserver only takes the new total and removes the comment locally
     * by id.
     */
    internal fun deleteComment(commentId: Int) {
        authPrefs.accessToken?.let {
            conversationApi.deleteConversationComment(it, mConversation.id, commentId, 0, 0)
                    .doOnSubscribe { showWaitProgressDialog() }
                    .doOnNext { dismissProgressDialog() }
                    .subscribe(DeleteConversationCommentObserver(commentId))
                    .let { mSubscription.add(it) }
        }
    }

    /**
     * liked is the comment's state before the tap and selects delete or post. The adapter stores
     * the response's own flag and count, reached as this.liked inside run. Here the progress
     * dialog closes on unsubscribe, so it closes whenever the subscription ends, whatever the
     * outcome.
     */
    internal fun likeComment(commentId: Int, liked: Boolean) {
        val myConv = mConversation.user?.id?.toString()?.equals(loginPrefs.getId(), true) ?: false
        analyticsManager.logLikeComment(myConv)

        authPrefs.accessToken?.let {
            (if (liked)
                conversationApi.deleteCommentLike(it, commentId)
            else
                conversationApi.postCommentLike(it, commentId))
                    .doOnSubscribe(showWaitingProgressDialog)
                    .doOnUnsubscribe(dismissProgressDialog)
                    .subscribe(object : ObserverAdapter<LikeResponse>() {
                        override fun onNext(result: LikeResponse) {
                            val loaderResult = LoaderResult.getResult(result)
                            when (loaderResult) {
                                LoaderResult.OK -> {
                                    result.response?.run {
                                        mAdapter.updateComment(commentId, this.liked, number)
                                    }
                                }
                                LoaderResult.FAILED -> onLoadFailed(loaderResult, false, false)
                            }
                        }
                    }).let { mSubscription.add(it) }
        }
    }

    /**
     * Closes the complaint dialog before the view goes away.
     */
    override fun onDestroyView() {
        mAlertDialog.dismiss()
        super.onDestroyView()
    }

    /**
     * A null user or id does nothing; the logged-in user's own id opens the settings profile, and
     * any other goes through showProfile.
     */
    internal fun clickOnAvatar(userContent: UserContent?) {
        if (userContent != null) {
            val commentUserId = userContent.id
            if (commentUserId != null) {
                when (commentUserId) {
                    loginPrefs.getId() -> SettingsProfileActivity.startForResult(this, -1)
                    else -> showProfile(userContent)
                }
            }
        }
    }

    /**
     * avatarTarget is created after binding because it wraps the bound avatarView. One target per
     * holder lets Glide replace the previous request when the holder is rebound.
     */
    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @BindView(R.id.discussion_avatar) lateinit var avatarView: ImageView
        @BindView(R.id.discussion_user_name) lateinit var userNameView: TextView
        @BindView(R.id.discussion_updated) lateinit var updatedView: TextView
        @BindView(R.id.discussion_title) lateinit var titleView: TextView
        @BindView(R.id.discussion_text) lateinit var textView: TextView
        @BindView(R.id.discussion_comment) lateinit var commentView: CommentView
        @BindView(R.id.other_discussion_likes) lateinit var otherDiscussionLikes: LikeView
        @BindView(R.id.my_discussion_likes) lateinit var myDiscussionLikes: LikedMeUsersView
        val avatarTarget: Target<Bitmap>

        init {
            ButterKnife.bind(this, itemView)
            avatarTarget = BitmapImageViewTarget(avatarView)
        }
    }

    /**
     * Row for one comment; every row has showMoreView, but only the last row makes it visible.
     */
    class CommentsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @BindView(R.id.comment_avatar) lateinit var avatarView: ImageView
        @BindView(R.id.comment_user_name) lateinit var userNameView: TextView
        @BindView(R.id.comment_created) lateinit var createdView: TextView
        @BindView(R.id.comment_text) lateinit var textView: TextView
        @BindView(R.id.comment_like) lateinit var likeView: LikeView
        @BindView(R.id.discussion_show_more) lateinit var showMoreView: TextView
        val avatarTarget: Target<Bitmap>

        init {
            ButterKnife.bind(this, itemView)
            avatarTarget = BitmapImageViewTarget(avatarView)
        }
    }

    /**
     * Position 0 is always the header and comment i sits at position i + 1, so every notify call
     * shifts comment indexes by one. mComments holds the loaded comments in the order received,
     * and mLikedMeUsers feeds the owner's header.
     */
    inner class CommentsAdapter(internal val mFragment: BaseFragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Gives helpers constructed with this adapter access to the outer fragment.
         */
        internal val fragment get() = this@CommentDiscussionFragment
        private val HEADER_TYPE = 0
        private val COMMENT_TYPE = 1
        /**
         * The inflater uses the context of the fragment passed in, which is this fragment when the
         * adapter comes from mAdapter.
         */
        private val mInflater = LayoutInflater.from(mFragment.context)
        val mComments = ArrayList<Comment>()
        val mLikedMeUsers = ArrayList<HeartUser>()

        /**
         * Refreshes the header, whose counters may change, then removes the comment rows starting
         * at position 1.
         */
        fun clear() {
            val count = mComments.size
            mComments.clear()
            mLikedMeUsers.clear()
            notifyItemChanged(0)
            notifyItemRangeRemoved(1, count)
        }

        /**
         * Besides inserting the new rows after the old ones, it refreshes the header and the
         * previous last comment, whose show-more footer must be recalculated. With 10 loaded and 5
         * added, positions 0 and 10 change and positions 11 to 15 are inserted. With none loaded,
         * position 0 is the header, which is already refreshed.
         */
        fun addAll(comments: List<Comment>) {
            val count = mComments.size
            mComments.addAll(comments)
            notifyItemChanged(0)
            if (count != 0)
                notifyItemChanged(count)
            notifyItemRangeInserted(count + 1, comments.size)
        }

        /**
         * Unknown ids are ignored. After removing the row, it rebinds the new last row so its
         * show-more footer reflects the smaller list.
         */
        fun remove(commentId: Int) {
            val index = mComments.indexOfFirst { it.id == commentId }
            if (index != -1) {
                mComments.removeAt(index)
                notifyItemChanged(0)
                notifyItemRemoved(index + 1)
                notifyItemChanged(itemCount - 1)
            }
        }

        /**
         * Replaces the liked-me list and rebinds only the header.
         */
        fun setLikedMeUsers(users: List<HeartUser>) {
            mLikedMeUsers.clear()
            mLikedMeUsers.addAll(users)
            notifyItemChanged(0)
        }

        /**
         * Only position 0 is the header; every other position is a comment row.
         */
        override fun getItemViewType(position: Int) = when (position) {
            0    -> HEADER_TYPE
            else -> COMMENT_TYPE
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when {
                viewType == HEADER_TYPE -> HeaderViewHolder(mInflater.inflate(R.layout.list_item_header_discussion_comment, parent, false))
                else -> CommentsViewHolder(mInflater.inflate(R.layout.list_item_comment, parent, false))
            }
        }

        fun commentsCount() = mComments.size

        /**
         * One more than the comments, for the header, so an empty conversation still shows its
         * header.
         */
        override fun getItemCount() = mComments.size + 1

        /**
         * Header binding reads the shared conversation and the liked-me list. Comment binding
         * reads mComments, plus the outer mLimit and mCommentCount for the footer.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder.itemViewType) {
                HEADER_TYPE -> {
                    holder as HeaderViewHolder

                    holder.avatarView.setOnClickListener { clickOnAvatar(mConversation.user) }

                    // Loads the small avatar as a bitmap, crops it to a square of the header size
                    // and then to a circle; the placeholder depends on the author's sex value.
                    Glide.with(this@CommentDiscussionFragment.context).load(mConversation.user?.smallAvatar)
                            .asBitmap()
                            .placeholder(PhotoUtils.getDefault(mConversation.user?.sex))
                            .transform(CropTransformation(Glide.get(this@CommentDiscussionFragment.context).bitmapPool, commentDiscussionAvatarSize, commentDiscussionAvatarSize), CropCircleTransformation(Glide.get(this@CommentDiscussionFragment.context).bitmapPool))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.avatarTarget)

                    holder.userNameView.text = mConversation.user?.name
                    // The header shows the creation time, while comment rows show each comment's
                    // updated time.
                    holder.updatedView.text = dateToText(mConversation.created)
                    holder.titleView.text = mConversation.title
                    Linkify.addLinks(holder.titleView, Patterns.WEB_URL, null, null, TransformFilter())
                    holder.textView.text = mConversation.text
                    Linkify.addLinks(holder.textView, Patterns.WEB_URL, null, null, TransformFilter())

                    val comments = mConversation.comments

                    // A missing comments or likes object shows as not commented or not liked, with
                    // a count of zero.
                    holder.commentView.setCommented(comments?.commented ?: false)
                    holder.commentView.setCount(comments?.number ?: 0)

                    val likes = mConversation.likes

                    // Owners see the liked-me view, which can list who liked the conversation;
                    // everyone else sees the comment counter and a plain like toggle.
                    if (isConversationMy) {
                        holder.commentView.visibility = View.GONE
                        holder.otherDiscussionLikes.visibility = View.GONE

                        holder.myDiscussionLikes.visibility = View.VISIBLE
                        holder.myDiscussionLikes.setLikedByMe(likes?.liked ?: false)
                        holder.myDiscussionLikes.setCount(likes?.number ?: 0)
                        // clickOnAddComment toggles the like, and the like list opens with the
                        // users loaded by loadLikes.
                        holder.myDiscussionLikes.actions = object : LikedMeUsersView.Actions {
                            override fun clickOnAddComment() {
                                likeConversation()
                            }

                            override fun clickOnViewLikeList() {
                                analyticsManager.tap_list_like_conv(subscriptionPrefs.isSubscribed())
                                WhoLikesActivity.start(this@CommentDiscussionFragment.context, mLikedMeUsers)
                            }
                        }
                        holder.myDiscussionLikes.setLikedMeUsers(mLikedMeUsers)
                    } else {
                        holder.commentView.visibility = View.VISIBLE
                        holder.otherDiscussionLikes.visibility = View.VISIBLE

                        holder.myDiscussionLikes.visibility = View.GONE
                        holder.otherDiscussionLikes.setLikedByMe(likes?.liked ?: false)
                        holder.otherDiscussionLikes.setCount(likes?.number ?: 0)
                        holder.otherDiscussionLikes.setOnClickListener { likeConversation() }
                    }
                }
                COMMENT_TYPE -> {
                    holder as CommentsViewHolder

                    // Position 1 maps to the first comment because of the header.
                    val comment = mComments[position - 1]

                    val userId = loginPrefs.getId()
                    val commentUserId = comment.user?.id

                    holder.itemView.setOnClickListener(CommentDiscussionFragmentCommentsAdapterMenuClickListener(this, commentUserId, userId, comment))
                    holder.avatarView.setOnClickListener { clickOnAvatar(comment.user) }

                    Glide.with(mFragment.context).load(comment.user?.smallAvatar)
                            .asBitmap()
                            .placeholder(PhotoUtils.getDefault(comment.user?.sex))
                            .transform(
                                CropTransformation(Glide.get(this@CommentDiscussionFragment.context).bitmapPool, commentDiscussionListItemAvatarSize, commentDiscussionListItemAvatarSize),
                                CropCircleTransformation(Glide.get(this@CommentDiscussionFragment.context).bitmapPool))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.avatarTarget)

                    holder.userNameView.text = comment.user?.name

                    // Replies show the recipient's name, a comma and the text, with only the name
                    // bold; Ann with hi shows "Ann, hi" with its first three characters bold.
                    val text = when {
                        comment.recipientName != null -> SpannableString("${comment.recipientName}, ${comment.text}").apply {
                            setSpan(StyleSpan(Typeface.BOLD), 0, comment.recipientName!!.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                        else -> SpannableString(comment.text)
                    }

                    holder.textView.text = text

                    Linkify.addLinks(holder.textView, Patterns.WEB_URL, null, null, TransformFilter())

                    holder.createdView.text = dateToText(comment.updated)
                    holder.likeView.setLikedByMe(comment.likes?.liked ?: false)
                    holder.likeView.setCount(comment.likes?.number ?: 0)

                    // Passes the liked state captured at bind time; the adapter rebinds this row
                    // after the response, so the next tap sees the new state.
                    holder.likeView.setOnClickListener { likeComment(comment.id, comment.likes?.liked ?: false) }

                    when {
                        // Only the last row shows the footer, and it offers at most one page. With
                        // a limit of 20 and 45 comments on the server, 20 loaded shows 20, 40
                        // loaded shows 5, and 45 loaded hides it. A click loads the next page,
                        // starting from the current size.
                        position == itemCount - 1 -> {
                            val count = Math.min(mLimit, mCommentCount - mComments.size)

                            when {
                                count == 0 -> holder.showMoreView.visibility = View.GONE
                                else -> {
                                    holder.showMoreView.text = getString(R.string.show_more_comments, count, mCommentCount)
                                    holder.showMoreView.visibility = View.VISIBLE
                                    holder.showMoreView.setOnClickListener { loadComments(mComments.size, mLimit) }
                                }
                            }
                        }
                        else -> holder.showMoreView.visibility = View.GONE
                    }
                }
            }
        }

        /**
         * Rebinds the header after the conversation's like state changes.
         */
        fun updateHeader() = mAdapter.notifyItemChanged(0)

        /**
         * Writes the server's like state into the cached comment and rebinds its row. An id that
         * is not loaded is ignored, and a comment without a likes object stores nothing.
         */
        fun updateComment(commentId: Int, liked: Boolean, number: Int) {
            val index = mComments.indexOfFirst { it.id == commentId }
            if (index != -1) {
                mComments[index].apply {
                    likes?.liked = liked
                    likes?.number = number
                }
                notifyItemChanged(index + 1)
            }
        }
    }

    /**
     * Handles a page from loadComments: updates the totals, appends the page and scrolls to its
     * first new comment. With 10 loaded and 10 returned, itemCount becomes 21 and the list scrolls
     * to position 11.
     */
    private inner class GetConversationCommentsObserver : ObserverAdapter<ConversationCommentsResponse>() {
        override fun onNext(result: ConversationCommentsResponse) {
            val loaderResult = LoaderResult.getResult(result)
            when (loaderResult) {
                LoaderResult.OK -> {
                    result.response?.run {
                        mCommentCount = commentsNumber
                        mConversation.comments?.commented = commented
                        mConversation.comments?.number = mCommentCount
                        comments?.run {
                            mAdapter.addAll(this)
                            commentListView.scrollToPosition(mAdapter.itemCount - this.size)
                        }
                    }
                }
                LoaderResult.FAILED -> onLoadFailed(loaderResult, false, false)
            }
        }
    }

    /**
     * Turns each liker into a HeartUser for the header. An empty list leaves the users shown
     * before unchanged, and results other than OK are ignored.
     */
    private inner class GetConversationLikesObserver : ObserverAdapter<GetLikesMeResponse>() {
        override fun onNext(result: GetLikesMeResponse) {
            val loaderResult = LoaderResult.getResult(result)
            when (loaderResult) {
                LoaderResult.OK -> {
                    if (result.response!!.isNotEmpty()) {
                        val users: MutableList<HeartUser> = mutableListOf()
                        result.response?.forEach { users.add(HeartUser.valueOf(it)) }
                        mAdapter.setLikedMeUsers(users)
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * After a post, the conversation is marked commented whatever the server flag says. The
     * returned comments, those after the loaded ones and including the new one, are appended and
     * the list scrolls to the end. The activity result then reports AddComment.
     */
    private inner class PostConversationCommentObserver : ObserverAdapter<ConversationCommentsResponse>() {
        override fun onNext(result: ConversationCommentsResponse) {
            val loaderResult = LoaderResult.getResult(result)
            when (loaderResult) {
                LoaderResult.OK -> {
                    result.response?.run {
                        mCommentCount = commentsNumber
                        mConversation.comments?.commented = true
                        mConversation.comments?.number = mCommentCount
                        comments?.run {
                            mAdapter.addAll(this)
                            // The last position is the newest comment appended.
                            commentListView.scrollToPosition(mAdapter.itemCount - 1)
                        }
                    }
                    val intent = Intent()
                    intent.putExtra("comment_command", Command.AddComment)
                    intent.putExtra("comment_conversation_id", mConversation.id)
                    // A null activity skips the result.
                    activity?.setResult(Activity.RESULT_OK, intent)
                }
                LoaderResult.FAILED -> onLoadFailed(loaderResult, false, false)
            }
        }
    }

    /**
     * Only the total and the flags come from the response. The row is removed locally by the id
     * captured at construction, then DeleteComment is reported.
     */
    private inner class DeleteConversationCommentObserver(private val commentId: Int) : ObserverAdapter<ConversationCommentsResponse>() {
        override fun onNext(result: ConversationCommentsResponse) {
            val loaderResult = LoaderResult.getResult(result)
            when (loaderResult) {
                LoaderResult.OK -> {
                    result.response?.run {
                        mCommentCount = commentsNumber
                        mConversation.comments?.commented = commented
                        mConversation.comments?.number = mCommentCount
                        mAdapter.remove(commentId)
                    }
                    val intent = Intent()
                    intent.putExtra("comment_command", Command.DeleteComment)
                    intent.putExtra("comment_conversation_id", mConversation.id)
                    activity?.setResult(Activity.RESULT_OK, intent)
                }
                LoaderResult.FAILED -> onLoadFailed(loaderResult, false, false)
            }
        }
    }

    /**
     * Copies the returned like state into the shared conversation, falling back to not liked and
     * zero, rebinds the header and reports Like.
     */
    private inner class PostConversationLikeObserver : ObserverAdapter<LikeResponse>() {
        override fun onNext(result: LikeResponse) {
            val loaderResult = LoaderResult.getResult(result)
            when (loaderResult) {
                LoaderResult.OK -> {
                    val like = result.response
                    mConversation.likes?.liked = like?.liked ?: false
                    mConversation.likes?.number = like?.number ?: 0
                    mAdapter.updateHeader()
                    val intent = Intent()
                    intent.putExtra("comment_command", Command.Like)
                    intent.putExtra("comment_conversation_id", mConversation.id)
                    activity?.setResult(Activity.RESULT_OK, intent)
                }
                LoaderResult.FAILED -> onLoadFailed(loaderResult, false, false)
            }
        }
    }

    /**
     * Reports Delete and then leaves through the stack activity's back handling, so the result is
     * set before the screen closes.
     */
    private inner class DeleteConversationObserver : ObserverAdapter<ConversationsResponse>() {
        override fun onNext(result: ConversationsResponse) {
            val loaderResult = LoaderResult.getResult(result)
            when (loaderResult) {
                LoaderResult.OK -> {
                    val intent = Intent()
                    intent.putExtra("comment_command", Command.Delete)
                    intent.putExtra("comment_conversation_id", mConversation.id)
                    activity?.setResult(Activity.RESULT_OK, intent)
                    baseStackActivity?.onBackPressed()
                }
                LoaderResult.FAILED -> onLoadFailed(loaderResult, false, false)
            }
        }
    }

    /**
     * Reports Complaint and shows the shared dialog.
     */
    private inner class ComplaintConversationObserver : ObserverAdapter<Response>() {
        override fun onNext(result: Response) {
            val loaderResult = LoaderResult.getResult(result)
            when (loaderResult) {
                LoaderResult.OK -> {
                    val intent = Intent()
                    intent.putExtra("comment_command", Command.Complaint)
                    intent.putExtra("comment_conversation_id", mConversation.id)
                    activity?.setResult(Activity.RESULT_OK, intent)
                    mAlertDialog.show()
                }
                LoaderResult.FAILED -> onLoadFailed(loaderResult, false, false)
            }
        }
    }

    /**
     * Same as ComplaintConversationObserver, with the ComplaintComment command.
     */
    private inner class ComplaintCommentObserver : ObserverAdapter<Response>() {
        override fun onNext(result: Response) {
            val loaderResult = LoaderResult.getResult(result)
            when (loaderResult) {
                LoaderResult.OK -> {
                    val intent = Intent()
                    intent.putExtra("comment_command", Command.ComplaintComment)
                    intent.putExtra("comment_conversation_id", mConversation.id)
                    activity?.setResult(Activity.RESULT_OK, intent)
                    mAlertDialog.show()
                }
                LoaderResult.FAILED -> onLoadFailed(loaderResult, false, false)
            }
        }
    }

    /**
     * Handles push broadcasts about new comments while the fragment is resumed.
     */
    inner class NewConversationCommentGcmReceiver : BaseBroadcastReceiver() {
        /**
         * Gives the helper classes built with this receiver access to the fragment.
         */
        internal val fragment get() = this@CommentDiscussionFragment

        override fun onReceive(context: Context, intent: Intent) {
            // Ignores broadcasts that have another action, compared case-insensitively, or that
            // lack the push extra.
            if (!"ru.evdedor.dating.new_conversation_comment_gcm_receiver".equals(intent.action, true) || !intent.hasExtra("extra_push")) {
                return
            }

            // Stops lower-priority receivers of this ordered broadcast from getting it. This
            // happens before the token check, so the push is consumed even when no request
            // follows.
            abortBroadcast()

            authPrefs.accessToken?.let {
                val push = intent.getSerializableExtra("extra_push") as PushConversationComment

                // A push for the open conversation refetches it and continues through the mapper
                // into ConversationCommentsObserver, with the token passed along. A push for any
                // other conversation fetches that one for ConversationPushObserver, together with
                // the push.
                when (push.conversationId) {
                    mConversation.id -> mSubscription.add(conversationApi.getConversation(it, mConversation.id)
                            .flatMap(CommentDiscussionFragmentNewConversationCommentGcmReceiverConversationMapper(this, it))
                            .subscribe(ConversationCommentsObserver(this)))
                    else -> mSubscription.add(conversationApi.getConversation(it, push.conversationId).subscribe(ConversationPushObserver(this, push)))
                }
            }
        }
    }
}
