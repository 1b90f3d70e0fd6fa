/*
 * Confirms a subscription with a code the user types into the inherited code-entry screen, and can
 * ask the server to send a fresh code. Both actions call newApi with the stored access token. Each
 * shows a waiting dialog on subscribe, dismisses it on unsubscribe and adds the request to
 * mSubscription. Each response is mapped to a LoaderResult: OK either closes the hosting activity
 * with RESULT_OK or restarts the resend timer, FAILED goes to onLoadFailed, and any other result
 * is ignored.
 */
package ru.evdedor.dating.ui.fragments

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView

import butterknife.BindView

import com.beeline.oneplusone.client.R

import ru.evdedor.dating.api.responses.Response
import ru.evdedor.dating.loaders.result.LoaderResult
import ru.evdedor.dating.loaders.result.LoaderResult.FAILED
import ru.evdedor.dating.loaders.result.LoaderResult.OK
import ru.evdedor.dating.ui.fragments.base.BaseFragment
import ru.evdedor.dating.utils.ObserverAdapter

class ConfirmBeelineSubscriptionByCodeFragment : EnterCodeFragment() {

    @BindView(R.id.text)
    lateinit var text: TextView

    override val actionBarTitle: String by lazy { getString(R.string.fragment_confirm_subscription) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // getText rather than getString keeps any styled spans defined in the string resource.
        text.text = getText(R.string.fragment_confirm_subscription_text)
    }

    override fun onCodeEnteredByUser(code: String) {
        val subscription = newApi.confirmSubscription(authPrefs.accessToken!!, code)
                .doOnSubscribe(showWaitingProgressDialog)
                .doOnUnsubscribe(dismissProgressDialog)
                .subscribe(object : ObserverAdapter<Response>() {
                    override fun onNext(result: Response) {
                        val loaderResult = LoaderResult.getResult(result)
                        when (loaderResult) {
                            OK -> {
                                // RESULT_OK tells the activity that started this screen for a
                                // result that the subscription was confirmed; both ?. calls do
                                // nothing if the fragment is no longer attached.
                                activity?.setResult(Activity.RESULT_OK)
                                activity?.finish()
                            }
                            // Results other than OK and FAILED fall into the empty else branch, so
                            // the user sees only the dismissed dialog.
                            FAILED -> onLoadFailed(loaderResult, false, false)
                            else -> {
                            }
                        }
                    }
                })
        mSubscription.add(subscription)
    }

    override fun resendCodeAgain() {
        // A new code is requested by calling subscribeWriteoff again, not through a separate
        // resend call.
        val subscription = newApi.subscribeWriteoff(authPrefs.accessToken!!)
                .doOnSubscribe(showWaitingProgressDialog)
                .doOnUnsubscribe(dismissProgressDialog)
                .subscribe(object : ObserverAdapter<Response>() {
                    override fun onNext(result: Response) {
                        val loaderResult = LoaderResult.getResult(result)
                        when (loaderResult) {
                            // The countdown restarts only on OK, so a failed resend leaves the
                            // timer as it was.
                            OK -> restartTimer()
                            FAILED -> onLoadFailed(loaderResult, false, false)
                            else -> {
                            }
                        }
                    }
                })
        mSubscription.add(subscription)
    }

    companion object {
        fun create(): BaseFragment {
            return ConfirmBeelineSubscriptionByCodeFragment()
        }
    }
}
