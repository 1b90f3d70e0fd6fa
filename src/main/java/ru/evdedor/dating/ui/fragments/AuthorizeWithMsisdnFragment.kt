/*
 * First login step: the user enters a number, the server is asked to send a code to it, and on
 * success the number is saved in authPrefs and the code entry screen opens. The screen view is
 * logged when it appears. Failures go through an override that gives code-generation errors their
 * own message.
 */
package ru.evdedor.dating.ui.fragments

import android.os.Bundle
import android.view.View
import android.widget.EditText

import com.beeline.oneplusone.client.R

import ru.evdedor.dating.analytics.Event
import ru.evdedor.dating.api.responses.Response
import ru.evdedor.dating.loaders.result.LoaderResult
import ru.evdedor.dating.ui.activities.AuthorizeEnterCodeActivity
import ru.evdedor.dating.ui.fragments.base.BaseFragment
import ru.evdedor.dating.utils.ObserverAdapter

public class AuthorizeWithMsisdnFragment : EnterMsisdnFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        analyticsManager.logEvent(Event.VIEW_INPUT_MSISDN)
    }

    /**
     * Same shape as the code screen's handler but checks for 500. Response code 0 with a first
     * error of 500 shows the code-generation title. Anything else, including an empty error list
     * or a non-zero response code, goes to the parent.
     */
    override fun onLoadFailed(result: LoaderResult, exitOnBackClick: Boolean, closeLastFragment: Boolean) {
        val code = result.response.code
        when (code) {
            0 -> {
                val responseError = result.response.errors.firstOrNull()
                if (responseError != null && responseError.code == 500) {
                    val title = getString(R.string.dialog_error_code_generation)
                    proceedToErrorDefaultFragment(title, exitOnBackClick, closeLastFragment, false)
                } else {
                    super.onLoadFailed(result, exitOnBackClick, closeLastFragment)
                }
            }
            else -> super.onLoadFailed(result, exitOnBackClick, closeLastFragment)
        }
    }

    public override fun onMsisdnReady(msisdn: String) {
        mSubscription.add(newApi.getAuthCode(msisdn)
                .doOnSubscribe(showWaitingProgressDialog)
                .doOnUnsubscribe(dismissProgressDialog)
                .subscribe(object : ObserverAdapter<Response>() {
                    override fun onNext(result: Response) {
                        val loaderResult = LoaderResult.getResult(result)
                        when (loaderResult) {
                            LoaderResult.OK -> {
                                // The number is saved before leaving, so it stays in preferences
                                // after this screen.
                                authPrefs.msisdn = msisdn
                                // The input is cleared so coming back here shows an empty field.
                                // If the fragment's view is already gone, view is null and the
                                // clearing is skipped.
                                val phoneNumberEt = view?.findViewById<EditText>(R.id.phone_number)
                                phoneNumberEt?.text?.clear()
                                AuthorizeEnterCodeActivity.start(activity, msisdn)
                            }
                            LoaderResult.FAILED -> onLoadFailed(loaderResult, false, false)
                            else -> {
                            }
                        }
                    }
                }))
    }

    companion object {

        /**
         * Takes no arguments, because the number comes from user input.
         */
        fun create(): BaseFragment {
            return AuthorizeWithMsisdnFragment()
        }
    }
}
