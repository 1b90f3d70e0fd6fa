/*
 * Asks the backend for a write-off subscription as soon as the view is created and routes the
 * answer to subscriptionSteps. For an OK answer, a WAIT_CONFIRM status opens the confirmation
 * step, and any other status completes the subscription with WRITEOFF. For a FAILED answer, the
 * first error code picks the path: 502 marks write-off as unavailable, and 405 asks the user a
 * yes/no question that leads to MSISDN assignment or to unavailability. Every other code logs an
 * analytics event and shows the base error handling. LoaderResult values other than OK and FAILED
 * are ignored.
 */
package ru.evdedor.dating.ui.fragments

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import butterknife.ButterKnife

import com.beeline.oneplusone.client.R

import ru.evdedor.dating.api.body.PaymentType
import ru.evdedor.dating.api.responses.PostSubscriptionResponse
import ru.evdedor.dating.api.responses.PostSubscriptionStatus
import ru.evdedor.dating.loaders.result.LoaderResult
import ru.evdedor.dating.ui.activities.SubscriptionSteps
import ru.evdedor.dating.ui.activities.base.BaseDialogActivity
import ru.evdedor.dating.ui.fragments.base.BaseErrorFragment
import ru.evdedor.dating.ui.fragments.base.BaseFragment
import ru.evdedor.dating.ui.fragments.dialog.AlertDialogFragment
import ru.evdedor.dating.ui.fragments.dialog.CreateAlertDialogFragment
import ru.evdedor.dating.utils.ObserverAdapter

class SubscribeWriteoffFragment : BaseErrorFragment() {

    /**
     * Set only through create, and it must be set before onViewCreated runs subscribe.
     */
    lateinit var subscriptionSteps: SubscriptionSteps

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_transparent, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val unbinder = ButterKnife.bind(this, view)
        bind(unbinder)
        subscribe()
    }

    fun subscribe() {
        // A null access token throws here. The loading dialog is tied to the Rx subscription: it
        // is shown on subscribe and dismissed on unsubscribe, so it closes however the request
        // ends.
        newApi.subscribeWriteoff(authPrefs.accessToken!!)
                .doOnSubscribe { showLoadingProgressDialog() }
                .doOnUnsubscribe { dismissProgressDialog() }
                .subscribe(object : ObserverAdapter<PostSubscriptionResponse>() {
                    override fun onNext(result: PostSubscriptionResponse) {
                        val loaderResult = LoaderResult.getResult(result)
                        when (loaderResult) {
                            LoaderResult.OK -> {
                                // The server accepted the request, but the charge still needs the
                                // user's confirmation, so the confirmation step is shown instead
                                // of finishing.
                                if (result.status == PostSubscriptionStatus.WAIT_CONFIRM) {
                                    subscriptionSteps.showConfirmBeelineSubscription()
                                } else {
                                    subscriptionSteps.onSubscriptionReady(PaymentType.WRITEOFF)
                                }
                            }
                            LoaderResult.FAILED -> {
                                // The first error code alone decides the branch, so a response
                                // whose first code is 502 goes to the unavailable step whatever
                                // other errors it lists.
                                val firstErrorCode = loaderResult.firstErrorCode
                                when (firstErrorCode) {
                                    502 -> subscriptionSteps.onWriteoffSubscriptionUnavailable()
                                    405 -> {
                                        analyticsManager.view_popup_msisdn_integr()
                                        // The dialog has no title. Each button logs its own
                                        // analytics event before it moves the flow on.
                                        val dialogFragment = CreateAlertDialogFragment.newInstanceYesNo(null,
                                                getString(R.string.subscribe_provider_question),
                                                object : AlertDialogFragment.SimpleBtnListener() {
                                                    override fun doOkClick() {
                                                        analyticsManager.choose_yes_msisdn_integr()
                                                        subscriptionSteps.showAssignMsisdn()
                                                    }

                                                    override fun doCancelClick() {
                                                        analyticsManager.choose_no_msisdn_integr()
                                                        subscriptionSteps.onWriteoffSubscriptionUnavailable()
                                                    }
                                                })
                                        (activity as BaseDialogActivity).createDialog(dialogFragment as DialogFragment)
                                    }
                                    else -> {
                                        analyticsManager.view_error_pay_other()
                                        onLoadFailed(loaderResult, true, true)
                                    }
                                }
                            }
                        }
                    }
                })

    }

    companion object {

        /**
         * The factory is the only place that sets subscriptionSteps.
         */
        fun create(subscriptionSteps: SubscriptionSteps): BaseFragment {
            return SubscribeWriteoffFragment().apply {
                this.subscriptionSteps = subscriptionSteps
            }
        }
    }
}
