/*
 * Runs the app's start screen. When the view is created it looks for a stored access token.
 * Without one, it waits one second and then either hands off to the host callback or animates the
 * sign-in panel into view. With one, it chains three requests (profile, old matches, new matches),
 * stores the results in local chat data and opens PostSplashActivity. The sign-in buttons forward
 * to authorizeFragmentCallback, and enter() exchanges social credentials for a token and restarts
 * SplashActivity, so the token path runs next time. The optional Push passes from create() through
 * the fragment arguments to that final activity start.
 */
package ru.evdedor.dating.ui.fragments

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.content.res.AppCompatResources
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.beeline.oneplusone.client.R
import com.nineoldandroids.view.ViewHelper

import java.util.concurrent.TimeUnit

import org.apache.commons.collections4.CollectionUtils

import ru.evdedor.dating.analytics.Event
import ru.evdedor.dating.api.responses.GetMatchesResponse
import ru.evdedor.dating.api.responses.GetUsersMeResponse
import ru.evdedor.dating.api.responses.TokenResponse
import ru.evdedor.dating.db.ChatUser
import ru.evdedor.dating.loaders.result.LoaderResult
import ru.evdedor.dating.ui.activities.PostSplashActivity
import ru.evdedor.dating.ui.activities.PrivacyPolicyActivity
import ru.evdedor.dating.ui.activities.SplashActivity
import ru.evdedor.dating.ui.activities.TermsOfUseActivity
import ru.evdedor.dating.ui.fragments.dialog.AlertDialogFragment
import ru.evdedor.dating.ui.fragments.dialog.CreateAlertDialogFragment
import ru.evdedor.dating.utils.AuthorizeUtils
import ru.evdedor.dating.utils.BaseAnimatorListener
import ru.evdedor.dating.utils.ConnectUtils
import ru.evdedor.dating.utils.NotificationManagerHelper
import ru.evdedor.dating.utils.ObserverAdapter
import ru.evdedor.dating.utils.Push
import ru.evdedor.dating.utils.Social
import ru.evdedor.dating.utils.Utils

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1
import rx.schedulers.Schedulers

/**
 * Relies on inherited members such as authPrefs, newApi, mSubscription, bind, analyticsManager and
 * the progress-dialog actions.
 */
class SplashFragment : SocialButtonsFragment() {

    companion object {
        private val EXTRA_PUSH = "extra_push"
        /**
         * The Push is stored only when it is non-null. An empty Bundle is still assigned, so
         * arguments is never null and onCreate reads back null when no push was given.
         */
        fun create(push: Push?): SplashFragment {
            return SplashFragment().apply {
                val args = Bundle()
                if (push != null) {
                    args.putSerializable(EXTRA_PUSH, push)
                }
                arguments = args
            }
        }
    }

    /**
     * The host must assign this. Every use goes through ?., so while it is null those navigation
     * calls are skipped and only the analytics events are logged.
     */
    var authorizeFragmentCallback: AuthorizeFragmentCallback? = null
    @BindView(R.id.login_layout)
    lateinit var loginLayout: View
    @BindView(R.id.logo_layout)
    lateinit var logoLayout: View
    @BindView(R.id.background_blur)
    lateinit var backGroundBlur: View
    @BindView(R.id.signInWithMsisdn)
    lateinit var msisdnButton: TextView
    @BindView(R.id.signInCondition)
    lateinit var signInCondition: TextView
    private var mPush: Push? = null
    /**
     * Kept apart from mSubscription so that a repeated enter() can cancel the previous request,
     * and so that onDestroy can cancel it too.
     */
    private var enterSubscription: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPush = arguments?.getSerializable(EXTRA_PUSH) as Push?
        NotificationManagerHelper.clearComebackNotification(context)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?) = inflater.inflate(R.layout.fragment_splash, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        bind(ButterKnife.bind(this, view))
        // The blur starts fully transparent so the login animation can fade it in from 0 to 1.
        ViewHelper.setAlpha(backGroundBlur, 0f)
        val accessToken = authPrefs.getAccessToken();
        if (TextUtils.isEmpty(accessToken)) {
            // No saved token: after a short delay show the login screen
            mSubscription.add(Observable.timer(1, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : ObserverAdapter<Long>() {
                        override fun onNext(result: Long) {
                            // When Utils.TELE2_APP_NAME equals this literal, the host callback
                            // decides what comes next. Otherwise this fragment animates its own
                            // login panel.
                            if (Utils.TELE2_APP_NAME == "beeline") {
                                authorizeFragmentCallback?.startConnectSplash()
                            } else {
                                startLoginAnimation();
                            }
                        }
                    }))
        } else {
            val api = newApi
            // The two flatMaps pass a FAILED result down the chain. Each re-emits it as a
            // GetMatchesResponse built from the failed response, so that stage makes no request,
            // and the final onNext classifies the result once more.
            mSubscription.add(api.getUsersMe(accessToken!!)
                    .flatMap(object : Func1<GetUsersMeResponse, Observable<GetMatchesResponse>> {
                        override fun call(getUsersMeResponse: GetUsersMeResponse): Observable<GetMatchesResponse> {
                            return when (LoaderResult.getResult(getUsersMeResponse)) {
                                LoaderResult.FAILED -> Observable.just(GetMatchesResponse(getUsersMeResponse))
                                LoaderResult.OK -> {
                                    // The profile is saved into loginPrefs and all chat users are
                                    // disabled before old matches are requested, with 100 as the
                                    // second argument.
                                    loginPrefs.init(getUsersMeResponse.response!!)
                                    ChatUser.disableAll()
                                    newApi.getOldMatches(accessToken, 100)
                                }
                            }
                        }
                    })
                    .flatMap(object : Func1<GetMatchesResponse, Observable<GetMatchesResponse>> {
                        override fun call(getMatchesResponse: GetMatchesResponse): Observable<GetMatchesResponse> {
                            return when (LoaderResult.getResult(getMatchesResponse)) {
                                LoaderResult.FAILED -> Observable.just(GetMatchesResponse(getMatchesResponse))
                                LoaderResult.OK -> {
                                    // A null or empty list skips updateOldMatches, but the
                                    // new-matches request is still made.
                                    if (CollectionUtils.isNotEmpty(getMatchesResponse.response)) {
                                        ChatUser.updateOldMatches(getMatchesResponse.response!!)
                                    }
                                    newApi.getNewMatches(accessToken, 100)
                                }
                            }
                        }
                    })
                    .subscribe(object : ObserverAdapter<GetMatchesResponse>() {
                        override fun onNext(result: GetMatchesResponse) {
                            val loaderResult = LoaderResult.getResult(result)
                            when (loaderResult) {
                                LoaderResult.FAILED -> onLoadFailed(loaderResult, true, false)
                                LoaderResult.OK -> {
                                    // New matches replace the stored ones only when the list has
                                    // items. After that, the already-logged flag is set once, the
                                    // rated count is initialised and the post-splash screen opens
                                    // with the push read in onCreate.
                                    if (CollectionUtils.isNotEmpty(result.response)) {
                                        ChatUser.replaceNewMatches(result.response!!)
                                    }
                                    if (!authPrefs.isAlreadyLogged) {
                                        authPrefs.setAlreadyLogged(true)
                                    }
                                    initRatedCount()
                                    PostSplashActivity.start(activity, mPush)
                                }
                            }
                        }
                    }))
        }
        // Runs on both the token and no-token paths. LinkMovementMethod lets taps reach the
        // ClickableSpans, and the transparent highlight hides the tap highlight on the link text.
        signInCondition.text = AuthorizeUtils.getSignInCondition(context!!, mClickableSpanTermsOfUse, mClickableSpanPrivacyPolicy)
        signInCondition.movementMethod = LinkMovementMethod.getInstance()
        signInCondition.highlightColor = Color.TRANSPARENT
        // Loaded through AppCompatResources and placed at the start side, which is the left in
        // left-to-right layouts and the right in right-to-left ones.
        msisdnButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
                AppCompatResources.getDrawable(context!!, R.drawable.ic_phone_android_24dp), null, null, null)
    }

    /**
     * The logo is centred in the screen space above the panel, shifted by the status bar height.
     * For example, with a parent height of 1800 and a panel top of 1200, distance is 600. With a
     * display height of 1920 and a status bar of 60, neWY = (1920 - 600 + 60) / 2 = 690. A logo
     * 200 high then ends with its top at 590.
     */
    private fun startLoginAnimation() {
        analyticsManager.logEvent(Event.VIEW_REGISTRATION)
        val parent = loginLayout.parent as ViewGroup
        val parentSize = parent.height
        val distance = (parentSize - loginLayout.top).toFloat()
        val display = Point()
        activity?.windowManager?.defaultDisplay?.getSize(display)

        val neWY = (display.y - distance + getStatusBarHeight()) / 2f;
        val logoNewY = neWY - logoLayout.height / 2

        val animLogo = ObjectAnimator.ofFloat(logoLayout, View.Y, logoLayout.y, logoNewY)
        // The panel starts pushed down by distance, so its top sits at the parent's bottom edge,
        // and it slides back to its laid-out place. The logo, by contrast, is animated on its
        // absolute Y.
        val animLoginPanel = ObjectAnimator.ofFloat(loginLayout, View.TRANSLATION_Y, distance, 0.toFloat())
        val animBlur = ObjectAnimator.ofFloat(backGroundBlur, View.ALPHA, 0.toFloat(), 1.toFloat())

        val animatorSet = AnimatorSet()
        animatorSet.addListener(object : BaseAnimatorListener() {
            override fun onAnimationStart(animation: Animator) {
                // The panel is made visible only when the set starts, so it appears together with
                // the slide.
                loginLayout.visibility = View.VISIBLE
            }
        })
        // All three animators run in parallel for 1000 ms.
        animatorSet.setDuration(1000)
        animatorSet.playTogether(animLogo, animLoginPanel, animBlur)
        animatorSet.start()
    }

    /**
     * Only a response code of 0 whose first error code is 100 gets the custom dialog. Any other
     * code, or an empty errors list (where firstOrNull gives null), goes to the base handler.
     */
    override fun onLoadFailed(result: LoaderResult, exitOnBackClick: Boolean, closeLastFragment: Boolean) {
        when (result.response.code) {
            0 -> when (result.response.errors.firstOrNull()?.code) {
                // Authorization error: clear saved credentials and restart the splash
                100 -> {
                    baseDialogActivity!!.createDialog(CreateAlertDialogFragment.newInstanceOk(
                            null,
                            getString(R.string.dialog_error_auth),
                            object : AlertDialogFragment.SimpleBtnListener() {
                                override fun doOkClick() {
                                    try {
                                        // A failure while clearing prefs is only printed, so
                                        // SplashActivity still restarts. If the token was cleared,
                                        // the restart takes the no-token path.
                                        authPrefs.clear()
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }

                                    SplashActivity.start(activity)
                                }
                            }))
                }
                else -> super.onLoadFailed(result, exitOnBackClick, closeLastFragment)
            }
            else -> super.onLoadFailed(result, exitOnBackClick, closeLastFragment)
        }
    }

    /**
     * Cancels any earlier request first, so only the latest credentials count. The progress dialog
     * is shown on subscribe and dismissed when the subscription ends, whether by completion, error
     * or cancellation.
     */
    override fun enter(social: Social, accessToken: String, sessionSecretKey: String?) {
        if (enterSubscription != null) {
            enterSubscription!!.unsubscribe()
        }
        enterSubscription = newApi.enter(social, accessToken, sessionSecretKey)
                .doOnSubscribe(showWaitingProgressDialog)
                .doOnUnsubscribe(dismissProgressDialog)
                .subscribe(object : ObserverAdapter<TokenResponse>() {
                    override fun onNext(result: TokenResponse) {
                        val loaderResult = LoaderResult.getResult(result)
                        when (loaderResult) {
                            // Passes false for both flags, whereas the startup failure passes true
                            // for exitOnBackClick.
                            LoaderResult.FAILED -> onLoadFailed(loaderResult, false, false)
                            LoaderResult.OK -> {
                                authPrefs.setAccessToken(result.token)
                                // Restarting SplashActivity with the saved token sends the new
                                // screen through the profile and matches chain.
                                SplashActivity.start(activity)
                            }
                        }
                    }
                })
    }

    override fun onDestroy() {
        // Stops a pending enter() so its result cannot restart an activity after this fragment is
        // gone.
        enterSubscription?.unsubscribe()
        super.onDestroy()
    }

    @OnClick(R.id.signInWithVk)
    fun signInWithVkClick() {
        analyticsManager.logEvent(Event.TAP_REG_VK)
        // The VK, FB and OK handlers all log their event and check connectivity first. When
        // offline, they show the error and skip the callback.
        if (!ConnectUtils.isOnline(context)) {
            showNoInternetError()
        } else {
            authorizeFragmentCallback?.onSignInSocialClick(Social.VK)
        }
    }

    @OnClick(R.id.signInWithFb)
    fun signInWithFbClick() {
        analyticsManager.logEvent(Event.TAP_REG_FB)
        if (!ConnectUtils.isOnline(context)) {
            showNoInternetError()
        } else {
            authorizeFragmentCallback?.onSignInSocialClick(Social.FB)
        }
    }

    @OnClick(R.id.signInWithOk)
    fun sugnInWithOkClick() {
        analyticsManager.logEvent(Event.TAP_REG_OK)
        if (!ConnectUtils.isOnline(context)) {
            showNoInternetError()
        } else {
            authorizeFragmentCallback?.onSignInSocialClick(Social.OK)
        }
    }

    @OnClick(R.id.signInWithMsisdn)
    fun signInWithMsisdnClick() {
        // Unlike the social buttons, this handler has no connectivity check before forwarding.
        analyticsManager.logEvent(Event.TAP_REG_MSISDN)
        authorizeFragmentCallback?.onSignInMsisdnClick()
    }

    /**
     * Returns the pixel size of the platform's status_bar_height dimension. It returns 0 when the
     * identifier is not found (getIdentifier gives 0) or when the lookup throws. The logo position
     * calculation uses it as an offset.
     */
    fun getStatusBarHeight() = try {
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else {
            0
        }
    } catch (e: Exception) {
        0
    }

    private val mClickableSpanTermsOfUse = object : ClickableSpan() {
        override fun onClick(widget: View) {
            // When offline, a long Snackbar is shown on the fragment's root view, and nothing is
            // shown if that view is gone.
            if (ConnectUtils.isOnline(context)) {
                TermsOfUseActivity.start(activity)
            } else {
                val view = view
                view?.let { Snackbar.make(it, getString(R.string.alert_no_internet_connection), Snackbar.LENGTH_LONG).show() }
            }
        }

        // Colours the link when a context exists. Here the underline is removed even without a
        // context, whereas the privacy span removes it only inside the context block.
        override fun updateDrawState(ds: TextPaint?) {
            super.updateDrawState(ds)
            context?.let { ds?.color = it.resources.getColor(R.color.link_color) }
            ds?.isUnderlineText = false
        }
    }
    /**
     * Mirrors the terms span but opens PrivacyPolicyActivity. The two spans are fields, so both
     * exist before onViewCreated passes them to AuthorizeUtils.
     */
    private val mClickableSpanPrivacyPolicy = object : ClickableSpan() {
        override fun onClick(widget: View) {
            if (ConnectUtils.isOnline(context)) {
                PrivacyPolicyActivity.start(activity)
            } else {
                view?.let { Snackbar.make(it, getString(R.string.alert_no_internet_connection), Snackbar.LENGTH_LONG).show() }
            }
        }

        override fun updateDrawState(ds: TextPaint?) {
            super.updateDrawState(ds)
            context?.let {
                ds?.color = it.resources!!.getColor(R.color.link_color)
                ds?.isUnderlineText = false
            }
        }
    }
}
