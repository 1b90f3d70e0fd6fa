/*
 * Declares the callbacks a subscription flow raises for buying (in-app by Tariff, or by writeoff),
 * cancelling, MSISDN assignment, confirmation and reporting outcomes.
 */
package ru.evdedor.dating.ui.activities

import ru.evdedor.dating.api.body.PaymentType
import ru.evdedor.dating.ui.fragments.Tariff

interface SubscriptionSteps {
    fun onClickBuyInapp(tariff: Tariff)
    fun onClickBuyWriteoff()
    fun onCancelSubscription()
    fun showAssignMsisdn()
    fun onSubscriptionReady(paymentType: PaymentType)
    fun onWriteoffSubscriptionUnavailable()
    fun showConfirmBeelineSubscription()
}
