/*
 * Login step where the user types the code sent to mMsisdn. A valid code returns a token, which is
 * stored before the app restarts through SplashActivity. The user can also request a fresh code.
 * Analytics events are logged when the screen is shown, when a resend is tapped, and when the code
 * is rejected. Failures from both requests pass through the onLoadFailed override, which gives one
 * server error its own message and leaves the rest to the parent.
 */
package ru.evdedor.dating.ui.fragments

import android.os.Bundle
import android.view.View

import com.beeline.oneplusone.client.R

import ru.evdedor.dating.analytics.Event
import ru.evdedor.dating.api.responses.Response
import ru.evdedor.dating.api.responses.TokenResponse
import ru.evdedor.dating.loaders.result.LoaderResult
import ru.evdedor.dating.ui.activities.SplashActivity
import ru.evdedor.dating.ui.fragments.base.BaseFragment
import ru.evdedor.dating.utils.ObserverAdapter

public class AuthorizeEnterCodeFragment : EnterCodeFragment() {

    override fun resendCodeAgain() {
        // Logged at tap time, before the request, so it counts every attempt whatever the outcome.
        analyticsManager.logEvent(Event.TAP_RESEND_ACTIVATION_CODE)
        // Unlike the assign flow, no access token is sent; the code is requested by number alone.
        val subscription = newApi.getAuthCode(mMsisdn)
                .doOnSubscribe(showWaitingProgressDialog)
                .doOnUnsubscribe(dismissProgressDialog)
                .subscribe(object : ObserverAdapter<Response>() {
                    override fun onNext(result: Response) {
                        val loaderResult = LoaderResult.getResult(result)
                        when (loaderResult) {
                            LoaderResult.OK -> restartTimer()
                            LoaderResult.FAILED -> onLoadFailed(loaderResult, false, false)
                            else -> {
                            }
                        }
                    }
                })
        mSubscription.add(subscription)
    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        analyticsManager.logEvent(Event.VIEW_ACTIVATION_CODE)
    }

    override fun onCodeEnteredByUser(code: String) {
        val subscription = newApi.getAuthLogin(mMsisdn, code)
                .doOnSubscribe(showWaitingProgressDialog)
                .doOnUnsubscribe(dismissProgressDialog)
                .subscribe(object : ObserverAdapter<TokenResponse>() {
                    override fun onNext(result: TokenResponse) {
                        val loaderResult = LoaderResult.getResult(result)
                        when (loaderResult) {
                            LoaderResult.OK -> {
                                analyticsManager.logRegistaritionComplete()
                                // The token is stored before SplashActivity starts, so it is
                                // already in authPrefs when that screen opens.
                                authPrefs.setAccessToken(result.token)
                                SplashActivity.start(activity)
                            }
                            LoaderResult.FAILED -> onLoadFailed(loaderResult, false, false)
                            else -> {
                            }
                        }
                    }
                })
        mSubscription.add(subscription)
    }

    /**
     * Only a response with code 0 whose first error has code 300 gets the auth-failed title. For
     * example, code 0 with errors [300, 500] shows it. Code 0 with an empty error list, code 0
     * with a first error of 500, and any non-zero code fall back to the parent. Later errors in
     * the list are never checked.
     */
    override fun onLoadFailed(result: LoaderResult, exitOnBackClick: Boolean, closeLastFragment: Boolean) {
        val code = result.response.code
        when (code) {
            0 -> {
                val responseError = result.response.errors.firstOrNull()
                if (responseError != null && responseError.code == 300) {
                    analyticsManager.logEvent(Event.VIEW_ERROR_ACTIVATION_CODE)
                    val title = getString(R.string.dialog_error_auth_failed)
                    // The exit and close flags are forwarded from the caller, and both requests
                    // here pass false; the last argument is always false.
                    proceedToErrorDefaultFragment(title, exitOnBackClick, closeLastFragment, false)
                } else {
                    super.onLoadFailed(result, exitOnBackClick, closeLastFragment)
                }
            }
            else -> super.onLoadFailed(result, exitOnBackClick, closeLastFragment)
        }
    }

    companion object {

        /**
         * Stores the number under EXTRA_MSISDN in the arguments, the same key the assign confirm
         * screen uses.
         */
        fun create(msisdn: String): BaseFragment {
            val fragment = AuthorizeEnterCodeFragment()
            val receiver = Bundle()
            receiver.putString(EnterCodeFragment.EXTRA_MSISDN, msisdn)
            fragment.arguments = receiver
            return fragment
        }
    }
}
