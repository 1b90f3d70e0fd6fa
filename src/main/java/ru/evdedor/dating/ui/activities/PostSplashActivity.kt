/*
 * Decides where a freshly started session goes and, for a logged-in user, loads account data
 * before navigating. onCreate picks a route from the stored auth and login state and the intent
 * extras: connect, avatar selection, registration, or loadUserData. loadUserData runs one Rx chain
 * of API calls in a fixed order, each step storing its response in prefs and returning the next
 * request. Every step except the app-version report passes through checkUpdate, so code 205 ends
 * the chain on the update screen and other errors show the service-unavailable screen. On success
 * it checks location permission, starts the location service, connects the chat client, then
 * checkPush opens the screen for the push passed in the intent. All subscriptions go into
 * mSubscription, and one lazily created progress dialog is shared by every request.
 */
package ru.evdedor.dating.ui.activities

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.util.Log
import com.beeline.oneplusone.client.R
import ru.evdedor.dating.api.body.PaymentType
import ru.evdedor.dating.api.responses.ConversationResponse
import ru.evdedor.dating.api.responses.GetPushSettingsResponse
import ru.evdedor.dating.api.responses.PaymentInfoResponse
import ru.evdedor.dating.api.responses.SubscriptionStatus
import ru.evdedor.dating.db.ChatUser
import ru.evdedor.dating.db.HeartUser
import ru.evdedor.dating.loaders.result.LoaderResult
import ru.evdedor.dating.service.LocationService
import ru.evdedor.dating.service.MyFirebaseMessagingService
import ru.evdedor.dating.ui.activities.base.BaseToolbarActivity
import ru.evdedor.dating.ui.fragments.ErrorNeedUpdateFragment
import ru.evdedor.dating.ui.fragments.ErrorServiceUnavailableFragment
import ru.evdedor.dating.ui.fragments.Tariff
import ru.evdedor.dating.utils.AppException
import ru.evdedor.dating.utils.NotificationManagerHelper
import ru.evdedor.dating.utils.ObserverAdapter
import ru.evdedor.dating.utils.Push
import ru.evdedor.dating.utils.PushConversationComment
import ru.evdedor.dating.utils.PushIncorrectSex
import ru.evdedor.dating.utils.PushMessage
import ru.evdedor.dating.utils.PushNewConversation
import ru.evdedor.dating.utils.PushNewLike
import ru.evdedor.dating.utils.PushSuperLike
import ru.evdedor.dating.utils.RateAppDialogTimer
import ru.evdedor.dating.utils.Utils
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class PostSplashActivity : BaseToolbarActivity() {

    /**
     * Shared by loadUserData, initChatClient and openConversation: each doOnSubscribe creates it
     * only while it is null, so one dialog covers the whole sequence. It is dismissed only in
     * loadUserData's doOnError and in onDestroy, and never reset to null.
     */
    private var mProgressDialog: ProgressDialog? = null

    /**
     * Log tag passed to Log.e in the data-load and chat-connect error handlers.
     */
    val TAG = "javaClass"

    companion object {

        /**
         * Intent extra read back by mSkipCheckAvatar; true makes onCreate skip the empty-photos
         * check.
         */
        val EXTRA_SKIP_CHECK_AVATAR = "EXTRA_SKIP_CHECK_AVATAR"
        /**
         * Intent extra read back by mStartRegistration; true forces the registration branch even
         * when login data exists.
         */
        val EXTRA_START_REGISTRATION = "EXTRA_START_REGISTRATION"

        /**
         * NEW_TASK with CLEAR_TASK drops the existing task, so this activity becomes its root. The
         * push goes under "extra_push", the key mPush reads. A null context makes the call a
         * no-op.
         */
        fun start(context: Activity?, push: Push?) {
            if (context == null) return
            val intent = Intent(context, PostSplashActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            if (push != null) {
                intent.putExtra("extra_push", push)
            }
            context.startActivity(intent)
        }

        /**
         * Passing true sends onCreate straight to loadUserData even when the profile has no
         * photos. A null context does nothing.
         */
        fun start(context: Activity?, skipCheckAvatar: Boolean) {
            if (context == null) return
            val intent = Intent(context, PostSplashActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent.putExtra(EXTRA_SKIP_CHECK_AVATAR, skipCheckAvatar)
            context.startActivity(intent)
        }

        /**
         * Unlike the start overloads, this takes a non-null context. The flag makes onCreate open
         * RegistrationActivity regardless of stored login data.
         */
        fun startRegistration(context: Activity) {
            val intent = Intent(context, PostSplashActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent.putExtra(EXTRA_START_REGISTRATION, true)
            context.startActivity(intent)
        }
    }

    /**
     * Null when the extra is missing or is not a Push. Read only in checkPush, after the chat
     * client connects or fails.
     */
    private val mPush: Push? by lazy {
        val push = intent.getSerializableExtra("extra_push")
        if (push is Push) push else null
    }

    private val mSkipCheckAvatar: Boolean by lazy {
        intent.getBooleanExtra(EXTRA_SKIP_CHECK_AVATAR, false)
    }

    private val mStartRegistration: Boolean by lazy {
        intent.getBooleanExtra(EXTRA_START_REGISTRATION, false)
    }

    /**
     * The annotation is present because the override calls the base class's onCreate overload that
     * takes a layout, not the one-argument form.
     */
    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState, R.layout.activity_post_splash)

        RateAppDialogTimer.start(ratePrefs, applicationContext)

        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        // Branches are tested in order. With a token but no login data, plus the app-name
        // comparison, it goes to connect. With login data and no registration request, it
        // continues here. Anything else registers. Example: login data present but launched via
        // startRegistration fails the second test and reaches RegistrationActivity.
        if (authPrefs.accessToken != null && !loginPrefs.hasLoginData() &&
                Utils.TELE2_APP_NAME == "beeline") {
            SplashActivity.startConnect(this)
        } else if (loginPrefs.hasLoginData() && !mStartRegistration) {
            // The avatar check runs unless the skip extra is true. An empty photo list sends the
            // user to SelectAvatarActivity and closes this screen.
            if (!mSkipCheckAvatar && loginPrefs.getPhotos().isEmpty()) {
                SelectAvatarActivity.start(this)
                finish()
            } else {
                loadUserData()
                // Added to mSubscription so onDestroy's clear ends it. Observed on the main thread
                // because the handler shows a popup. The list's contents are ignored.
                mSubscription.add(MyFirebaseMessagingService.incorrectSexObservable
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : ObserverAdapter<List<String>>() {
                            override fun onNext(result: List<String>) {
                                showIncorrectSexPopUp()
                            }
                        }))
            }
        } else {
            RegistrationActivity.start(this)
            finish()
        }
    }

    /**
     * Every flatMap converts the previous response with LoaderResult.getResult, calls checkUpdate,
     * stores what it needs, then returns the next request. A non-OK result usually just skips the
     * store and continues. Only thrown exceptions stop the chain.
     */
    private fun loadUserData() {
        // Clears the current session's subscription data before the steps below store fresh
        // values.
        subscriptionPrefs.clearCurrentSession()

        // Thrown here, outside the Rx chain, so a missing token never reaches the onError handler
        // below.
        val accessToken = authPrefs.accessToken ?: throw NullPointerException()

        val subscription = newApi.getSearch(accessToken)
                .doOnSubscribe {
                    if (mProgressDialog == null) {
                        mProgressDialog = ProgressDialog.show(this, "", getString(R.string.temp_wait), true)
                    }
                }
                .flatMap { result ->

                    val loaderResult = LoaderResult.getResult(result)
                    checkUpdate(loaderResult)
                    when (loaderResult) {
                        LoaderResult.OK -> {
                            // Search settings are stored only on OK. Any other non-205 result is
                            // ignored and the chain moves on.
                            settingsSearchPrefs.storeSearchSettings(result.response)
                        }
                        else -> { }
                    }

                    newApi.getSubscription(accessToken)
                }
                .flatMap { result ->
                    val loaderResult = LoaderResult.getResult(result)
                    checkUpdate(loaderResult)
                    when (loaderResult) {
                        LoaderResult.OK -> {
                            // On OK it stores status and tariff. Payment type is stored only when
                            // status is SUBSCRIBED and a type is present, so an unsubscribed user
                            // keeps whatever type prefs already held.
                            subscriptionPrefs.setSubscriptionStatus(result.status)
                            val paymentType = result.paymentType
                            if (result.status == SubscriptionStatus.SUBSCRIBED && paymentType != null) {
                                subscriptionPrefs.setPaymentType(paymentType)
                            }
                            subscriptionPrefs.setTariff(Tariff.getSubscriptionTariff(result.tariff))
                        }

                        else -> {
                            // firstOrNull yields null for an empty error list, which matches no
                            // branch. Codes other than 502, 405 and 503 likewise leave the stored
                            // status unchanged. Example: first error 405 stores
                            // NO_PHONE_IN_PROFILE.
                            when (result.errors.firstOrNull()?.code) {
                                502 -> {
                                    subscriptionPrefs.setSubscriptionStatus(SubscriptionStatus.PHONE_IN_PROFILE_BY_DIFFERENT_PROVIDER)
                                }

                                405 -> {
                                    subscriptionPrefs.setSubscriptionStatus(SubscriptionStatus.NO_PHONE_IN_PROFILE)
                                }

                                503 -> {
                                    subscriptionPrefs.setSubscriptionStatus(SubscriptionStatus.SUBSCRIPTION_STATUS_UNAVAILABLE)
                                }
                            }
                        }
                    }
                    newApi.getSubscriptionInfo(accessToken)
                }
                .flatMap<GetPushSettingsResponse> { result ->
                    val loaderResult = LoaderResult.getResult(result)
                    checkUpdate(loaderResult)
                    // A non-OK result whose first code is 502 skips saving and jumps straight to
                    // push settings. Any other non-OK result falls through to the null check
                    // below.
                    if (loaderResult != LoaderResult.OK) {
                        when (loaderResult.firstErrorCode) {
                            502 -> {
                                return@flatMap newApi.getPushSettings(authPrefs.accessToken ?: throw NullPointerException())
                            }
                        }
                    }

                    val subscriptionInfoResponse = result.response
                    // A missing response throws a plain Exception, not AppException, so onError
                    // shows the service-unavailable screen.
                    if (subscriptionInfoResponse == null) {
                        throw Exception("subscription info  not found")
                    }


                    // The ?. chain passes null to savePayment for a tariff when subscriptionInapp
                    // or that field is absent.
                    subscriptionPrefs.savePayment(PaymentType.INAPP, Tariff.subscriptionTariff1, result.response?.subscriptionInapp?.weekSubscription)
                    subscriptionPrefs.savePayment(PaymentType.INAPP, Tariff.subscriptionTariff2, result.response?.subscriptionInapp?.monthSubscription)
                    subscriptionPrefs.savePayment(PaymentType.INAPP, Tariff.subscriptionTariff3, result.response?.subscriptionInapp?.threeMonthSubscription)
                    subscriptionPrefs.saveSubscriptionWriteoffInfo(result.response?.subscriptionWriteoff)

                    newApi.getPushSettings(authPrefs.accessToken ?: throw NullPointerException())
                }
                .observeOn(Schedulers.io())
                .flatMap { response ->
                    checkUpdate(LoaderResult.getResult(response))
                    // The converted map is stored only when the response carries push settings.
                    // Otherwise the stored settings stay as they were.
                    val pushSettings = response.response?.pushSettings
                    val pushSettingsMap = pushSettings?.convert()
                    if (pushSettingsMap != null) {
                        settingsAppPrefs.setPushNotificationSettings(pushSettingsMap)
                    }
                    // The result of this request is the only one not passed to checkUpdate.
                    newApi.putAppVersion(authPrefs.accessToken
                            ?: throw NullPointerException(), "beeline", Utils.version, authPrefs.gcmToken)
                }
                .flatMap { result ->
                    val loaderResult = LoaderResult.getResult(result)
                    // Only an OK result updates the stored app version. A failure does not stop
                    // the chain.
                    if (loaderResult == LoaderResult.OK) {
                        loginPrefs.updateAppVersion(31)
                    }
                    // Payment info is fetched twice, first INAPP and then WRITEOFF, each with its
                    // own checkUpdate.
                    newApi.getPaymentInfo(authPrefs.accessToken ?: throw NullPointerException(), PaymentType.INAPP)
                }
                .flatMap { result ->
                    val loaderResult = LoaderResult.getResult(result)
                    checkUpdate(loaderResult)

                    // INAPP super-like prices are saved only when MTS_APP_NAME differs from
                    // "beeline". WRITEOFF prices are always saved.
                    if (Utils.MTS_APP_NAME != "beeline") {
                        saveSuperLikePayment(PaymentType.INAPP, result)
                    }
                    newApi.getPaymentInfo(authPrefs.accessToken ?: throw NullPointerException(), PaymentType.WRITEOFF)
                }
                .flatMap { result ->
                    val loaderResult = LoaderResult.getResult(result)
                    checkUpdate(loaderResult)

                    saveSuperLikePayment(PaymentType.WRITEOFF, result)
                    // Emits exactly one item, so the subscriber's onNext, and with it
                    // checkPermission, runs once.
                    Observable.just(Unit)
                }.observeOn(AndroidSchedulers.mainThread())
                .doOnError {
                    // Runs on the main thread before onError replaces the root fragment. The
                    // dialog is not dismissed on success.
                    mProgressDialog?.dismiss()
                }

        // onNext continues to permission and chat setup. onError shows the update screen only for
        // AppException code 205. Every other failure, including the plain Exceptions for missing
        // info, shows service unavailable.
        val subs1 = subscription.subscribe(object : ObserverAdapter<Unit>() {
            override fun onNext(result: Unit) {

                checkPermission()
            }

            override fun onError(t: Throwable) {
                Log.e(TAG, t.message, t)
                if (t is AppException) {
                    when (t.errorCode) {
                        205 -> {
                            showErrorUpdate()
                        }
                        else -> {
                            showServiceUnavailable()
                        }
                    }
                } else {
                    showServiceUnavailable()
                }
            }
        })
        mSubscription.add(subs1)
    }

    // Error code 205 means the client version must be updated
    private fun checkUpdate(loaderResult: LoaderResult) {
        // checkUpdate is called with any result, OK or not. Throwing inside a flatMap turns into
        // onError carrying the AppException with that code.
        if (loaderResult.firstErrorCode == 205) {
            throw AppException(loaderResult.firstErrorCode)
        }
    }

    /**
     * Non-OK with first code 502 returns without saving. Any other non-OK result falls through,
     * and a null response then throws, which reaches the caller's onError as a service-unavailable
     * error. Otherwise it saves three super-like tariffs under the given payment type.
     */
    private fun saveSuperLikePayment(type: PaymentType, result: PaymentInfoResponse) {
        val loaderResult = LoaderResult.getResult(result)
        if (loaderResult != LoaderResult.OK) {
            when (loaderResult.firstErrorCode) {
                502 -> {
                    return
                }
                else -> {
                }
            }
        }

        val superLikeInfoResponse = result.response
        if (superLikeInfoResponse == null) {
            throw Exception("super like info not found")
        }

        subscriptionPrefs.savePayment(type, Tariff.superLikeTariff1, result.response?.superLike1)
        subscriptionPrefs.savePayment(type, Tariff.superLikeTariff2, result.response?.superLike2)
        subscriptionPrefs.savePayment(type, Tariff.superLikeTariff3, result.response?.superLike3)
    }

    /**
     * Activity.requestPermissions and shouldShowRequestPermissionRationale are API 23 methods; the
     * annotation suppresses the lint check for them.
     */
    @SuppressLint("NewApi")
    private fun checkPermission() {
        val locationPermission = Manifest.permission.ACCESS_FINE_LOCATION
        // It proceeds without asking when the permission is granted or a rationale should be
        // shown. Example: a user who denied once gets rationale true, so setup continues without a
        // new request. Otherwise it asks with request code 1.
        if (ContextCompat.checkSelfPermission(this, locationPermission)
                == PackageManager.PERMISSION_GRANTED ||
                shouldShowRequestPermissionRationale(locationPermission)) {
            enableLocationService()
            initChatClient()
        } else {
            requestPermissions(arrayOf(locationPermission), 1)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Code 1 matches checkPermission's request. grantResults is not read, so the location
        // service and chat start whether or not access was granted.
        when (requestCode) {
            1 -> {
                enableLocationService()
                initChatClient()
            }
        }
    }

    private fun enableLocationService() {
        LocationService.start(this)
    }

    private fun initChatClient() {
        // The login is "user_" plus the stored id and the password is the access token. Example:
        // id 42 gives "user_42". A missing token throws here, outside the chain.
        val login = "user_" + loginPrefs.getId()
        val password = authPrefs.accessToken ?: throw NullPointerException()
        mSubscription.add(
                chatClient.connect(login, password)
                        .doOnSubscribe {
                            if (mProgressDialog == null) {
                                mProgressDialog = ProgressDialog.show(this, "", getString(R.string.temp_wait), true)
                            }
                        }
                        .subscribe(object : ObserverAdapter<Unit>() {
                            override fun onNext(result: Unit) {
                                checkPush()
                            }

                            override fun onError(t: Throwable) {
                                checkPush()
                                Log.e(TAG, t.message, t)
                            }
                        })
        )
    }

    /**
     * Sets the title and replaces the root fragment. The activity stays open on this error screen.
     */
    private fun showServiceUnavailable() {
        setTitle(R.string.service_unavailable)
        replaceRootFragment(ErrorServiceUnavailableFragment.create(true))
    }

    /**
     * Shown only for error code 205 from checkUpdate. Like the service-unavailable screen, it
     * keeps the activity open.
     */
    private fun showErrorUpdate() {
        setTitle(R.string.error_need_update_title)
        replaceRootFragment(ErrorNeedUpdateFragment.create())
    }

    /**
     * Conversation pushes navigate asynchronously through openConversation, which finishes later
     * in mGetConversationObserver. The other push branches start their screen and finish at once.
     * The else branch, also taken when mPush is null, starts MainActivity without calling finish.
     */
    private fun checkPush() {
        val push = mPush
        when (push) {

            is PushNewConversation -> {
                openConversation(push.conversationId)
            }

            is PushConversationComment -> {
                openConversation(push.conversationId)
            }

            is PushMessage -> {
                // When the lookup returns null it falls back to MainActivity, and this screen
                // finishes either way.
                val chatUser = ChatUser.load(push.userId)
                if (chatUser != null) {
                    ChatActivity.startFromPush(this, chatUser)
                } else {
                    MainActivity.start(this)
                }
                finish()
            }

            is PushIncorrectSex -> {
                SettingsProfileEditActivity.start(this)
                finish()
            }

            is PushSuperLike -> {
                val user = HeartUser.load(push.userId)
                if (user != null) {
                    // Clears the super-like notification only when the user is found, before
                    // opening the profile.
                    NotificationManagerHelper.clearSuperLikeNotification(baseContext)
                    HeartProfileActivity.startFromPush(this, user.userId)
                } else {
                    MainActivity.start(this)
                }
                finish()
            }

            is PushNewLike -> {
                // The push is handed on to MainActivity, which receives it after the new-like
                // notification is cleared.
                NotificationManagerHelper.clearNewLikeNotification(baseContext)
                MainActivity.start(this, push)
                finish()
            }

            else -> {
                MainActivity.start(this)
            }
        }
    }

    /**
     * Without a token it goes straight to MainActivity. Otherwise it fetches the conversation, and
     * the shared observer decides where to go.
     */
    private fun openConversation(conversationId: Int) {
        val accessToken = authPrefs.accessToken
        if (accessToken == null) {
            MainActivity.start(this)
        } else {
            val subscription = conversationApi
                    .getConversation(accessToken, conversationId)
                    .doOnSubscribe {
                        if (mProgressDialog == null) {
                            mProgressDialog = ProgressDialog.show(this, "", getString(R.string.temp_wait), true)
                        }
                    }
                    .subscribe(mGetConversationObserver)
            mSubscription.add(subscription)
        }
    }

    /**
     * OK with a conversation opens CommentDiscussionActivity. OK without one opens MainActivity.
     * Both finish this screen. A non-OK result starts MainActivity without finishing.
     */
    private val mGetConversationObserver: ObserverAdapter<ConversationResponse> = object : ObserverAdapter<ConversationResponse>() {
        override fun onNext(conversationResponse: ConversationResponse) {
            when (LoaderResult.getResult(conversationResponse)) {
                LoaderResult.OK -> {
                    val conversation = conversationResponse.response
                    if (conversation == null) {
                        MainActivity.start(this@PostSplashActivity)
                    } else {
                        CommentDiscussionActivity.start(this@PostSplashActivity, conversation)
                    }
                    finish()
                }

                else -> {
                    MainActivity.start(this@PostSplashActivity)
                }

            }
        }

    }

    /**
     * Dismisses the shared dialog so it does not outlive the window. Then it unsubscribes
     * everything in mSubscription, so no callback touches the destroyed activity.
     */
    override fun onDestroy() {
        mProgressDialog?.dismiss()

        mSubscription.clear()

        super.onDestroy()
    }

}
