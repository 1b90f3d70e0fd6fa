/*
 * Buys the tariff with a WRITEOFF payment as soon as the transparent view is created, sending no
 * order id or receipt. startBuy posts the payment, keeps the progress dialog up for the life of
 * the request and maps the response through LoaderResult. A result of OK is passed on to
 * subscriptionSteps, and FAILED is passed to onLoadFailed.
 */
package ru.evdedor.dating.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import butterknife.ButterKnife

import com.beeline.oneplusone.client.R

import ru.evdedor.dating.api.body.PaymentType
import ru.evdedor.dating.api.responses.Response
import ru.evdedor.dating.loaders.result.LoaderResult
import ru.evdedor.dating.ui.activities.BuySteps
import ru.evdedor.dating.ui.fragments.base.BaseErrorFragment
import ru.evdedor.dating.ui.fragments.base.BaseFragment
import ru.evdedor.dating.utils.ObserverAdapter

class BuySuperLikeWriteoffFragment : BaseErrorFragment() {

    lateinit var subscriptionSteps: BuySteps
    lateinit var tariff: Tariff

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_transparent, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val unbinder = ButterKnife.bind(this, view)
        bind(unbinder)

        startBuy()
    }
    fun startBuy() {
        // The subscription is kept in mSubscription, and the two hooks show the dialog on
        // subscribe and hide it whenever the subscription ends.
        mSubscription.add(newApi
                .postPayment(authPrefs.accessToken!!, PaymentType.WRITEOFF, tariff.apiValue, null, null)
                .doOnSubscribe { showLoadingProgressDialog() }
                .doOnUnsubscribe { dismissProgressDialog() }
                .subscribe(object : ObserverAdapter<Response>() {
                    override fun onNext(result: Response) {
                        val loaderResult = LoaderResult.getResult(result)
                        // Any LoaderResult other than OK or FAILED matches no branch, so nothing
                        // happens for it.
                        when (loaderResult) {
                            LoaderResult.OK -> subscriptionSteps!!.onSuccessFinish(tariff)

                            LoaderResult.FAILED -> onLoadFailed(loaderResult, true, true)
                        }
                    }
                }))
    }

    companion object {

        /**
         * The fields are set directly, so an instance must come from this factory before it is
         * attached.
         */
        fun create(subscriptionSteps: BuySteps, tariff: Tariff): BaseFragment {

            val fragment = BuySuperLikeWriteoffFragment()
            fragment.subscriptionSteps = subscriptionSteps
            fragment.tariff = tariff
            return fragment
        }
    }
}
