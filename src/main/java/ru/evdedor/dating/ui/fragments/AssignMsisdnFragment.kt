/*
 * Sends the entered number to the server to attach it to the signed-in account. On success it
 * opens the code confirmation screen and passes requestCode on to it. Failures go to onLoadFailed.
 */
package ru.evdedor.dating.ui.fragments

import ru.evdedor.dating.api.responses.Response
import ru.evdedor.dating.loaders.result.LoaderResult
import ru.evdedor.dating.ui.activities.AssignMsisdnConfirmCodeActivity
import ru.evdedor.dating.ui.fragments.base.BaseFragment
import ru.evdedor.dating.utils.ObserverAdapter

public class AssignMsisdnFragment : EnterMsisdnFragment() {

    /**
     * Stays -1 unless create sets it. It is a plain field rather than an argument, so a fragment
     * the system recreates starts at -1 again.
     */
    var requestCode = -1

    override fun onMsisdnReady(msisdn: String) {
        // The waiting dialog is dismissed on unsubscribe, so it closes both when the call ends and
        // when mSubscription is cleared early.
        mSubscription.add(newApi.assignMsisdn(authPrefs.accessToken!!, msisdn)
                .doOnSubscribe(showWaitingProgressDialog)
                .doOnUnsubscribe(dismissProgressDialog)
                .subscribe(object : ObserverAdapter<Response>() {
                    override fun onNext(result: Response) {
                        val loaderResult = LoaderResult.getResult(result)
                        when (loaderResult) {
                            LoaderResult.OK -> AssignMsisdnConfirmCodeActivity.start(activity, msisdn, requestCode)
                            LoaderResult.FAILED -> onLoadFailed(loaderResult, false, false)
                            else -> {
                            }
                        }
                    }
                }))
    }

    companion object {

        fun create(requestCode: Int): BaseFragment {
            val fragment = AssignMsisdnFragment()
            fragment.requestCode = requestCode
            return fragment
        }
    }

}
