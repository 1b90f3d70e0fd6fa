/*
 * Confirms a code sent to mMsisdn so the number is attached to the signed-in account, and can ask
 * the server to send the code again. Both requests use the stored access token, show a waiting
 * dialog while subscribed, and are added to mSubscription. A confirmation success finishes the
 * host activity with RESULT_OK, a resend success restarts the countdown, FAILED results go to
 * onLoadFailed, and any other result is ignored.
 */
package ru.evdedor.dating.ui.fragments

import android.app.Activity
import android.os.Bundle

import ru.evdedor.dating.api.responses.Response
import ru.evdedor.dating.loaders.result.LoaderResult
import ru.evdedor.dating.ui.fragments.base.BaseFragment
import ru.evdedor.dating.utils.ObserverAdapter

public class AssignMsisdnConfirmCodeFragment : EnterCodeFragment() {

    override fun onCodeEnteredByUser(code: String) {
        // The `!!` throws if no access token is stored, so this screen expects a logged-in user.
        val subscription = newApi.confirmMsisdn(authPrefs.accessToken!!, mMsisdn, code)
                .doOnSubscribe(showWaitingProgressDialog)
                .doOnUnsubscribe(dismissProgressDialog)
                .subscribe(object : ObserverAdapter<Response>() {
                    override fun onNext(result: Response) {
                        val loaderResult = LoaderResult.getResult(result)
                        when (loaderResult) {
                            LoaderResult.OK -> {
                                // If the fragment is no longer attached, activity is null and
                                // neither the result nor the finish takes place.
                                activity?.setResult(Activity.RESULT_OK)
                                activity?.finish()
                            }
                            LoaderResult.FAILED -> onLoadFailed(loaderResult, false, false)
                            else -> {
                            }
                        }
                    }
                })
        mSubscription.add(subscription)
    }

    override fun resendCodeAgain() {
        // A resend repeats the assign request; on success it only restarts the timer.
        val subscription = newApi.assignMsisdn(authPrefs.accessToken!!, mMsisdn)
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

    companion object {

        /**
         * The number is kept in the arguments under EnterCodeFragment.EXTRA_MSISDN, so it survives
         * if the system recreates the fragment.
         */
        fun create(msisdn: String): BaseFragment {
            val fragment = AssignMsisdnConfirmCodeFragment()
            val receiver = Bundle()
            receiver.putString(EnterCodeFragment.EXTRA_MSISDN, msisdn)
            fragment.arguments = receiver
            return fragment
        }
    }
}
