/*
 * Runs an in-app subscription purchase as soon as the fragment's view exists, and only inflates
 * the fragment_transparent layout. subscribe shows a waiting dialog, sets up the billing helper,
 * launches the purchase flow for the tariff's SKU as a "subs" item, and sends the resulting order
 * to the backend. A successful server answer hands control to
 * subscriptionSteps.onSubscriptionReady with INAPP. A failed setup or purchase goes through fail,
 * which closes the host activity. The three lateinit fields must be set through create before the
 * view is created, because onViewCreated calls subscribe at once.
 */
package ru.evdedor.dating.ui.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import butterknife.ButterKnife

import com.beeline.oneplusone.client.R

import ru.evdedor.dating.api.body.PaymentType
import ru.evdedor.dating.api.responses.Response
import ru.evdedor.dating.inapp.IabHelper
import ru.evdedor.dating.inapp.IabResult
import ru.evdedor.dating.inapp.Purchase
import ru.evdedor.dating.loaders.result.LoaderResult
import ru.evdedor.dating.ui.activities.SubscriptionSteps
import ru.evdedor.dating.ui.activities.IN_APP_PURCHASE_REQUEST_CODE
import ru.evdedor.dating.ui.fragments.base.BaseErrorFragment
import ru.evdedor.dating.ui.fragments.base.BaseFragment
import ru.evdedor.dating.utils.ObserverAdapter

class SubscribeInappFragment : BaseErrorFragment() {


    lateinit var subscriptionSteps: SubscriptionSteps
    private lateinit var tariff: Tariff
    private lateinit var iabHelper: IabHelper
    private val TAG = SubscribeInappFragment::class.java.simpleName

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_transparent, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Views are bound and handed to the base class before subscribe starts, so the base
        // helpers used later can run.
        val unbinder = ButterKnife.bind(this, view)
        bind(unbinder)
        subscribe()
    }

    fun subscribe() {
        showWaitingProgressDialog.call()
        iabHelper.enableDebugLogging(false)
        // The purchase can only be launched from inside this setup callback, after the helper
        // reports a successful setup.
        iabHelper.startSetup(object : IabHelper.OnIabSetupFinishedListener {
            override fun onIabSetupFinished(result: IabResult?) {
                // A null result is treated like a failure, and fail then logs the message as
                // "null".
                if (result == null || result.isFailure) {
                    fail(result?.message)
                    return
                }
                try {
                    // The SKU is looked up in subscriptionPrefs for the INAPP payment of this
                    // tariff, and it is null when no such payment entry exists. The purchase
                    // result returns to the activity under IN_APP_PURCHASE_REQUEST_CODE.
                    iabHelper.launchPurchaseFlow(
                            activity,
                            subscriptionPrefs.getPayment(PaymentType.INAPP, tariff)?.inappId?.sku,
                            "subs",
                            null,
                            IN_APP_PURCHASE_REQUEST_CODE,
                            object : IabHelper.OnIabPurchaseFinishedListener {
                                override fun onIabPurchaseFinished(result: IabResult?, purchase: Purchase?) {
                                    if (result == null || result.isFailure) {
                                        fail(result?.message)
                                        return
                                    }
                                    // The server receives the order id and the original purchase
                                    // JSON, and both are null if purchase is null. The token is
                                    // force-unwrapped, so a missing access token throws here.
                                    newApi.subscribeInapp(
                                            authPrefs.accessToken!!,
                                            PaymentType.INAPP,
                                            tariff.apiValue,
                                            purchase?.orderId,
                                            purchase?.originalJson
                                    ).subscribe(object : ObserverAdapter<Response>() {
                                        override fun onNext(result: Response) {
                                            // Only an OK result moves to the next step. Any other
                                            // result goes to onLoadFailed from the base class.
                                            val loaderResult = LoaderResult.getResult(result)
                                            when (loaderResult) {
                                                LoaderResult.OK -> subscriptionSteps.onSubscriptionReady(PaymentType.INAPP)
                                                else -> onLoadFailed(loaderResult, true, true)
                                            }
                                        }
                                    })

                                }
                            },
                            ""
                    )
                } catch (e: IabHelper.IabAsyncInProgressException) {
                    // This exception is thrown when the helper is already busy with another
                    // asynchronous operation. It is handled like any other failure.
                    Log.e(TAG, e.message, e)
                    fail(e.message)
                    return
                }
            }
        })
    }

    /**
     * This is the only place in this class that dismisses the waiting dialog. If the fragment is
     * detached and activity is null, only the dismiss and the log happen.
     */
    private fun fail(message: String?) {
        dismissProgressDialog.call()
        Log.d(TAG, "inapp subscription fail: $message")
        activity?.finish()
    }


    companion object {
        /**
         * The factory sets the state directly on the instance, and every later step reads it.
         */
        fun create(subscriptionSteps: SubscriptionSteps, tariff: Tariff, iabHelper: IabHelper): BaseFragment {
            return SubscribeInappFragment().apply {
                this.subscriptionSteps = subscriptionSteps
                this.iabHelper = iabHelper
                this.tariff = tariff
            }
        }
    }
}
