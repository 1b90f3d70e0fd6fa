/*
 * Handles incoming Firebase push messages. Each message is converted to a typed push, and the
 * branch for that push type checks the user's notification setting where one applies, updates
 * in-app badges, emits on the shared companion subjects and sends a broadcast. Match, like and
 * super-like pushes first fetch the user from the API, and photo-moderation pushes first reload
 * the user's own profile. In those branches the notifications run later, in the response callback,
 * and only if an access token is stored. The companion subjects are process-wide PublishSubjects,
 * so subscribers receive only events emitted after they subscribe.
 */
package ru.evdedor.dating.service

import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import ru.evdedor.dating.MtsZnakomstvaApp
import ru.evdedor.dating.api.NewApi
import ru.evdedor.dating.api.responses.GetUsersIdResponse
import ru.evdedor.dating.api.responses.PushName
import ru.evdedor.dating.api.responses.SearchResponse
import ru.evdedor.dating.api.responses.content.UserContent
import ru.evdedor.dating.db.ChatUser
import ru.evdedor.dating.db.HeartUser
import ru.evdedor.dating.di.ApplicationComponent
import ru.evdedor.dating.loaders.result.LoaderResult
import ru.evdedor.dating.prefs.AuthPrefs
import ru.evdedor.dating.prefs.LoginPrefs
import ru.evdedor.dating.prefs.SettingsAppPrefs
import ru.evdedor.dating.prefs.SettingsSearchPrefs
import ru.evdedor.dating.utils.BroadcastUtil
import ru.evdedor.dating.utils.InAppBadgeHelper
import ru.evdedor.dating.utils.ObserverAdapter
import ru.evdedor.dating.utils.PushComeback
import ru.evdedor.dating.utils.PushConversationComment
import ru.evdedor.dating.utils.PushConversationCommentWithMention
import ru.evdedor.dating.utils.PushIncorrectSex
import ru.evdedor.dating.utils.PushMatch
import ru.evdedor.dating.utils.PushMessage
import ru.evdedor.dating.utils.PushNewConversation
import ru.evdedor.dating.utils.PushNewLike
import ru.evdedor.dating.utils.PushNoPersonOnPhoto
import ru.evdedor.dating.utils.PushNudity
import ru.evdedor.dating.utils.PushSuperLike
import ru.evdedor.dating.utils.PushUserRemoved
import ru.evdedor.dating.utils.toPush
import rx.Observable
import rx.Subscription
import rx.subjects.PublishSubject

class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Holds the fully qualified class name and is used as the log tag by log().
     */
    private val TAG = MyFirebaseMessagingService::class.java.name

    /**
     * Lazy, so the application component is read on first use rather than when the service is
     * constructed; every prefs and API field below is resolved through it the same way.
     */
    private val applicationComponent: ApplicationComponent by lazy { MtsZnakomstvaApp.appComponent }

    private val authPrefs: AuthPrefs by lazy { applicationComponent.authPrefs }
    private val settingsAppPrefs: SettingsAppPrefs by lazy { applicationComponent.settingsAppPrefs }
    private val newApi: NewApi by lazy { applicationComponent.newApi }
    private val loginPrefs: LoginPrefs by lazy { applicationComponent.loginPrefs }
    private val settingsSearchPrefs: SettingsSearchPrefs by lazy { applicationComponent.settingsSearchPrefs }

    companion object {
        @JvmStatic val chatUserObservable: PublishSubject<String> = PublishSubject.create()
        /**
         * The Void subjects carry no data: they are emitted with null as a bare change signal,
         * which RxJava 1 subjects accept.
         */
        @JvmStatic val conversationObservable: PublishSubject<Void> = PublishSubject.create()
        @JvmStatic val messageObservable: PublishSubject<Void> = PublishSubject.create()
        @JvmStatic val userRemovedObservable: PublishSubject<ChatUser> = PublishSubject.create()
        @JvmStatic val incorrectSexObservable: PublishSubject<List<String>> = PublishSubject.create()
        val newLikedMeObservable: PublishSubject<HeartUser> = PublishSubject.create()
        @JvmStatic val newMatchObservable: PublishSubject<ChatUser> = PublishSubject.create()
        /**
         * Receives both super likes and plain new likes, because the PushNewLike branch also emits
         * here.
         */
        val superLikeObservable: PublishSubject<HeartUser> = PublishSubject.create()
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        remoteMessage.log()

        // A message that toPush cannot map is dropped after it has been logged.
        val push = remoteMessage.toPush() ?: return

        // The first matching branch wins, so PushConversationCommentWithMention is tested before
        // PushConversationComment; push types with no branch are ignored.
        when (push) {
            is PushMatch -> {
                // When new-match notifications are disabled nothing happens at all, including no
                // badge and no stored user.
                if (settingsAppPrefs.getPushNotificationSettings(PushName.NEW_MATCH)) {
                    loadUserAndSendMatch(push)
                }
            }
            is PushMessage -> {
                if (settingsAppPrefs.getPushNotificationSettings(PushName.NEW_MESSAGE)) {
                    InAppBadgeHelper.increaseMessage(push.userId)
                    messageObservable.onNext(null)
                    BroadcastUtil.sendNewMessageBroadcast(this, push)
                }
            }
            is PushNewConversation -> {
                // Conversation pushes need both their notification setting and the discussion A/B
                // flag; if either is off, the push is ignored.
                if (settingsAppPrefs.getPushNotificationSettings(PushName.NEW_CONVERSATION) && loginPrefs.isAbTestDiscussionEnabled()) {
                    InAppBadgeHelper.increaseConversation(push.conversationId)
                    conversationObservable.onNext(null)
                    BroadcastUtil.sendNewConversationBroadcast(this, push)
                }
            }
            is PushConversationCommentWithMention -> {
                if (settingsAppPrefs.getPushNotificationSettings(PushName.NEW_CONVERSATION_COMMENT_WITH_MENTION) && loginPrefs.isAbTestDiscussionEnabled()) {
                    InAppBadgeHelper.increaseConversationComment(push.conversationId)
                    conversationObservable.onNext(null)
                    BroadcastUtil.sendNewConversationCommentBroadcast(this, push)
                }
            }
            is PushConversationComment -> {
                if (settingsAppPrefs.getPushNotificationSettings(PushName.NEW_CONVERSATION_COMMENT) && loginPrefs.isAbTestDiscussionEnabled()) {
                    InAppBadgeHelper.increaseConversationComment(push.conversationId)
                    conversationObservable.onNext(null)
                    BroadcastUtil.sendNewConversationCommentBroadcast(this, push)
                }
            }
            is PushComeback -> {
                // Comeback pushes have no setting check and are always broadcast.
                BroadcastUtil.sendComebackBroadcast(this, push)
            }
            //Ошибки по фото
            is PushNudity -> {
                // The broadcast is deferred until the profile photos have been reloaded, and it
                // never happens without a stored access token.
                updatePhotosAfterModeration {
                    BroadcastUtil.sendNudityBroadcast(this, push)
                }
            }
            is PushNoPersonOnPhoto -> {
                updatePhotosAfterModeration {
                    BroadcastUtil.sendSpamBroadcast(this, push)
                }
            }
            is PushUserRemoved -> {
                // The message badge is reset even when no local chat user exists; the record is
                // emitted before it is deleted, so subscribers get it while it is still stored.
                InAppBadgeHelper.resetMessage(push.userId.toString())
                val chatUser = ChatUser.load(push.userId)
                if (chatUser != null) {
                    userRemovedObservable.onNext(chatUser)
                    chatUser.delete()
                }
            }
            is PushIncorrectSex -> {
                incorrectSexObservable.onNext(push.urls)
                BroadcastUtil.sendIncorrectSexBroadcast(this, push)
            }
            is PushSuperLike -> {
                if (settingsAppPrefs.getPushNotificationSettings(PushName.NEW_SUPERLIKE)) {
                    // The lambda runs asynchronously, and only if the API answers OK with at least
                    // one user.
                    loadUser(push.userId) { user ->
                        HeartUser.delete(user.id)
                        // Deleting first and then saving a one-element list replaces any earlier
                        // stored record; the emitted value is reloaded from storage after the
                        // save.
                        val users = ArrayList<UserContent>().apply { add(user) }
                        HeartUser.save(users)
                        superLikeObservable.onNext(HeartUser.load(user.id))
                        BroadcastUtil.sendSuperLikeBroadcast(baseContext, push)
                    }
                }
            }
            is PushNewLike -> {
                // A new like is not stored: HeartUser.valueOf builds the value in memory. The
                // broadcast on the next line is sent immediately and does not wait for the load or
                // check any setting.
                loadUser(push.userId) { user -> superLikeObservable.onNext(HeartUser.valueOf(user)) }

                BroadcastUtil.sendNewLikeBroadcast(baseContext, push)
            }
        }
    }

    /**
     * Fetches one user by id. Without an access token nothing is requested; a non-OK result, a
     * null response or an empty list leaves the callback uncalled, and only the first user is
     * passed on.
     */
    private fun loadUser(userId: Int, callback: (UserContent) -> Unit) {
        authPrefs.accessToken?.let { accessToken ->
            newApi.getUsersId(accessToken, userId.toString())
                    .subscribe(object : ObserverAdapter<GetUsersIdResponse>() {
                        override fun onNext(result: GetUsersIdResponse) {
                            when (LoaderResult.getResult(result)) {
                                LoaderResult.OK -> {
                                    result.response?.let { users ->
                                        if (!users.isEmpty()) {
                                            callback.invoke(users[0])
                                        }
                                    }
                                }
                                else -> {
                                }
                            }
                        }
                    })
        }
    }

    /**
     * A chat user already stored locally is notified synchronously; otherwise the user is fetched,
     * saved as a new match, and then notified.
     */
    private fun loadUserAndSendMatch(push: PushMatch) {
        val userExists = ChatUser.exist(push.userId)
        if (userExists) {
            InAppBadgeHelper.increaseMessage(push.userId)
            messageObservable.onNext(null)
            newMatchObservable.onNext(ChatUser.load(push.userId))
            BroadcastUtil.sendNewMatchBroadcast(this, push)
        } else {
            authPrefs.accessToken?.let { accessToken ->
                newApi.getUsersId(accessToken, push.userId.toString())
                        .subscribe(object : ObserverAdapter<GetUsersIdResponse>() {
                            override fun onNext(result: GetUsersIdResponse) {
                                when (LoaderResult.getResult(result)) {
                                    LoaderResult.OK -> {
                                        result.response?.let { users ->
                                            if (!users.isEmpty()) {
                                                // After saving the list, newMatchObservable gets the
                                                // pushed user's reloaded record once per returned
                                                // user, and chatUserObservable gets each returned
                                                // user's id.
                                                ChatUser.replaceNewMatches(users)
                                                users.forEach {
                                                    newMatchObservable.onNext(ChatUser.load(push.userId))
                                                    chatUserObservable.onNext(it.id)
                                                }
                                            }
                                            // Runs on any OK result with a non-null response, even
                                            // an empty list, but not when the response is null or
                                            // the result is not OK.
                                            InAppBadgeHelper.increaseMessage(push.userId)
                                            messageObservable.onNext(null)
                                            BroadcastUtil.sendNewMatchBroadcast(this@MyFirebaseMessagingService, push)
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

    /**
     * Logs the whole data map at debug level before the push is parsed.
     */
    fun RemoteMessage.log() {
        Log.d(TAG, "push received ${data.toString()}")
    }

    /**
     * Requires a stored access token; when there is none, nothing is requested and the callback
     * does not run.
     */
    private fun updatePhotosAfterModeration(callback: () -> Unit): Subscription =
        (authPrefs.accessToken?.let { newApi.getUsersMe(it) } ?: Observable.empty())
                .flatMap { getUsersMeResponse ->
                    val photos = getUsersMeResponse?.response?.photos

                    // The stored photos are overwritten even when the response has none (null).
                    loginPrefs.updatePhotos(photos)

                    // With no photos left after moderation, the profile is made invisible in
                    // search by re-sending the locally stored search settings with invisible set
                    // to true.
                    if (photos == null || photos.isEmpty) {
                        val searchContent = settingsSearchPrefs.loadSearchSettings()
                        searchContent.invisible = true
                        newApi.putSearch(authPrefs.accessToken!!, searchContent)
                    } else {
                        // Emits a single null so the subscriber's onNext still runs and the
                        // callback fires when photos remain.
                        Observable.just(null)
                    }
                }
                .subscribe(object : ObserverAdapter<SearchResponse?>() {
                    override fun onNext(result: SearchResponse?) {
                        // Search settings returned by the server are stored only on an OK result.
                        if (LoaderResult.getResult(result) == LoaderResult.OK) {
                            settingsSearchPrefs.storeSearchSettings(result?.response)
                        }
                        // The callback runs for every emitted result, whether or not it was OK, so
                        // the moderation broadcast follows whenever the chain emits an item.
                        callback.invoke()
                    }
                })
}
