/*
 * Sign-in screen offering VK, Facebook, OK and phone-number login. Each social button logs its
 * analytics event and stops with a no-internet error when offline. Otherwise it hands the chosen
 * network to authorizeFragmentCallback. The phone button skips the connectivity check. When the
 * base class calls enter with the social token, the current session token goes to
 * updateProfileFromSocial under a progress dialog. A successful response initializes loginPrefs
 * and continues through SplashActivity.
 */
package ru.evdedor.dating.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import butterknife.ButterKnife
import butterknife.OnClick

import com.beeline.oneplusone.client.R

import ru.evdedor.dating.analytics.Event
import ru.evdedor.dating.api.responses.PutUsersMeResponse
import ru.evdedor.dating.loaders.result.LoaderResult
import ru.evdedor.dating.ui.activities.SplashActivity
import ru.evdedor.dating.utils.ConnectUtils
import ru.evdedor.dating.utils.ObserverAdapter
import ru.evdedor.dating.utils.Social

class ConnectLoginFragment : SocialButtonsFragment() {

    /**
     * Set by the host. While it is null, a tap only logs its analytics event and does nothing
     * more.
     */
    var authorizeFragmentCallback: SocialButtonsFragment.AuthorizeFragmentCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_connect_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        ButterKnife.bind(this, view)
    }

    @OnClick(R.id.signInWithVk)
    fun signInWithVkClick() {
        analyticsManager.logEvent(Event.TAP_REG_VK)
        // The event is logged before the connectivity check, so taps made while offline are still
        // counted.
        if (!ConnectUtils.isOnline(context)) {
            showNoInternetError()
            return
        }

        authorizeFragmentCallback?.onSignInSocialClick(Social.VK)
    }

    @OnClick(R.id.signInWithFb)
    fun signInWithFbClick() {
        analyticsManager.logEvent(Event.TAP_REG_FB)
        if (!ConnectUtils.isOnline(context)) {
            showNoInternetError()
            return
        }

        authorizeFragmentCallback?.onSignInSocialClick(Social.FB)
    }

    @OnClick(R.id.signInWithOk)
    fun sugnInWithOkClick() {
        analyticsManager.logEvent(Event.TAP_REG_OK)
        if (!ConnectUtils.isOnline(context)) {
            showNoInternetError()
            return
        }

        authorizeFragmentCallback?.onSignInSocialClick(Social.OK)
    }

    @OnClick(R.id.signInWithMsisdn)
    fun signInWithMsisdnClick() {
        analyticsManager.logEvent(Event.TAP_REG_MSISDN)
        // Unlike the social buttons, this path does not check connectivity before delegating.
        authorizeFragmentCallback?.onManualRegistrationClick()
    }

    override fun enter(social: Social, accessToken: String, sessionSecretKey: String?) {
        // Links the social account to the user already holding a session. authPrefs.accessToken
        // must be non-null here, or the !! throws before any request is made.
        val subscribe = newApi.updateProfileFromSocial(authPrefs.accessToken!!,
                social, accessToken, sessionSecretKey)
                .doOnSubscribe(showWaitingProgressDialog)
                .doOnUnsubscribe(dismissProgressDialog)
                .subscribe(object : ObserverAdapter<PutUsersMeResponse>() {
                    override fun onNext(result: PutUsersMeResponse) {
                        val loaderResult = LoaderResult.getResult(result)
                        // Only FAILED and OK have branches. Any other result value falls through
                        // with no action, and the screen stays as it is.
                        when (loaderResult) {
                            LoaderResult.FAILED -> onLoadFailed(loaderResult, false, false)
                            LoaderResult.OK -> {
                                loginPrefs.init(result.response!!)
                                SplashActivity.start(activity)
                            }
                        }
                    }
                })
        // Kept in mSubscription so it is tracked together with the fragment's other requests.
        mSubscription.add(subscribe)
    }

    companion object {

        fun create(): ConnectLoginFragment {
            return ConnectLoginFragment()
        }
    }
}
