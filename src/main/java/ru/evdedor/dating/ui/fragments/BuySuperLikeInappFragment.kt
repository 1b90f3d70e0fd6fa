/*
 * Runs a Play in-app billing purchase for the given tariff as soon as the transparent view is
 * created, then reports it to the backend. Control passes from startSetup to queryInventoryAsync
 * with getPurchases, which may consume a leftover purchase, and then to startPurchase.
 * startPurchase launches the purchase flow, consumes the new purchase, posts it with postPayment
 * and finally calls subscriptionSteps.onSuccessFinish. Failures along this chain go to fail, which
 * closes the host activity, so create must set all three fields before the fragment is attached.
 */
package ru.evdedor.dating.ui.fragments

import android.app.Activity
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
import ru.evdedor.dating.inapp.Inventory
import ru.evdedor.dating.inapp.Purchase
import ru.evdedor.dating.ui.activities.BuySteps
import ru.evdedor.dating.ui.activities.IN_APP_PURCHASE_REQUEST_CODE
import ru.evdedor.dating.ui.fragments.base.BaseErrorFragment
import ru.evdedor.dating.ui.fragments.base.BaseFragment
import ru.evdedor.dating.utils.ObserverAdapter

class BuySuperLikeInappFragment : BaseErrorFragment() {

    /**
     * Told of the finished purchase only after the backend post returns a response.
     */
    lateinit var subscriptionSteps: BuySteps
    lateinit var tariff: Tariff
    private lateinit var iabHelper: IabHelper

    internal val TAG = BuySuperLikeInappFragment::class.java.simpleName

    // Consumes a leftover purchase of the same SKU before starting a new one
    internal val getPurchases = object : IabHelper.QueryInventoryFinishedListener {
        // A null result is treated like a failed one, and a failed query only logs here.
        override fun onQueryInventoryFinished(result: IabResult?, inventory: Inventory?) {
            if (result == null || result.isFailure)
                Log.d(TAG, "Query inventory failed: " + (result?.message))
            else {
                // The SKU comes from the INAPP payment entry for this tariff; a null at any step
                // of that chain makes the lookup use a null SKU.
                val superLike = inventory?.getPurchase(subscriptionPrefs.getPayment(PaymentType.INAPP, tariff)?.inappId?.sku)
                if (superLike != null) {
                    // A managed Play product that is still owned cannot be bought again, so the
                    // old one is consumed before the purchase flow starts.
                    iabHelper.consumeAsync(superLike, object : IabHelper.OnConsumeFinishedListener {
                        override fun onConsumeFinished(purchase: Purchase?, result: IabResult?) {
                            if (result == null || result.isFailure) {
                                fail(result?.message)
                            } else {
                                Log.d(TAG, "Consume " + superLike.sku + " was successful")
                                startPurchase()
                            }
                        }
                    })
                } else {
                    startPurchase()
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_transparent, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val unbinder = ButterKnife.bind(this, view)
        bind(unbinder)

        startInappPurchase()
    }

    private fun startInappPurchase() {
        // The dialog stays up through setup and the inventory query; startPurchase hides it before
        // the Play screen appears.
        showWaitingProgressDialog.call()

        iabHelper.enableDebugLogging(false)

        // Setup is asynchronous, and the inventory is queried only after it reports success.
        iabHelper.startSetup { result ->
            if (result == null || result.isFailure) {
                fail(result?.message)
            } else {
                try {
                    iabHelper.queryInventoryAsync(getPurchases)
                } catch (e: IabHelper.IabAsyncInProgressException) {
                    fail(e.message)
                    Log.e(TAG, e.message, e)
                }
            }
        }
    }

    /**
     * Shared exit for every failed step: it hides the dialog, logs the message and finishes the
     * host activity.
     */
    fun fail(message: String?) {
        dismissProgressDialog.call()
        Log.d(TAG, "inapp purchase fail: " + message)
        activity?.finish()
    }

    fun startPurchase() {
        dismissProgressDialog.call()
        // This is the same lookup getPurchases used, so the SKU bought is the one just checked for
        // leftovers.
        val sku = subscriptionPrefs.getPayment(PaymentType.INAPP, tariff!!)?.inappId?.sku

        // The request code tags the purchase result that comes back to the host activity.
        iabHelper.launchPurchaseFlow(activity as Activity, sku, IN_APP_PURCHASE_REQUEST_CODE, object : IabHelper.OnIabPurchaseFinishedListener {
            override fun onIabPurchaseFinished(result: IabResult?, info: Purchase) {
                if (result == null || result.isFailure) {
                    fail(result?.message)
                } else {
                    // The dialog is shown again for the consume and backend steps and is dismissed
                    // only in onNext.
                    showWaitingProgressDialog.call()
                    // The new purchase is consumed at once so the same super like can be bought
                    // again, and this happens before the backend is told.
                    iabHelper.consumeAsync(info, object : IabHelper.OnConsumeFinishedListener {
                        override fun onConsumeFinished(purchase: Purchase, result: IabResult?) {
                            if (result == null || result.isFailure) {
                                fail(result?.message)
                            } else {
                                // The backend receives the order id and the raw purchase JSON from
                                // the consumed purchase.
                                newApi
                                        .postPayment(authPrefs.accessToken!!, PaymentType.INAPP, tariff!!.apiValue, purchase.orderId, purchase.originalJson)
                                        .subscribe(object : ObserverAdapter<Response>() {
                                            override fun onNext(result: Response) {
                                                dismissProgressDialog.call()
                                                subscriptionSteps!!.onSuccessFinish(tariff!!)
                                            }
                                        })
                            }
                        }
                    })
                }
            }
        })
    }

    companion object {

        /**
         * The fields are set directly instead of through arguments, so an instance needs this
         * factory before it is attached.
         */
        fun create(subscriptionSteps: BuySteps, tariff: Tariff, iabHelper: IabHelper): BaseFragment {

            val fragment = BuySuperLikeInappFragment()
            fragment.subscriptionSteps = subscriptionSteps
            fragment.tariff = tariff
            fragment.iabHelper = iabHelper
            return fragment
        }
    }
}
