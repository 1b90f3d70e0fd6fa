/*
 * Declares storage for subscription state: the chosen tariff, payments saved per payment type and
 * tariff pair, the subscription status and write-off info, the current payment type, and
 * per-AppPart bookkeeping of shown ads and their balloon. Two levels of reset are declared, a full
 * clear and one limited to the current session.
 */
package ru.evdedor.dating.prefs

import ru.evdedor.dating.api.body.PaymentType
import ru.evdedor.dating.api.responses.Payment
import ru.evdedor.dating.api.responses.SubscriptionStatus
import ru.evdedor.dating.api.responses.SubscriptionWriteoff
import ru.evdedor.dating.prefs.SubscriptionPrefsImpl.AppPart
import ru.evdedor.dating.ui.fragments.Tariff

interface SubscriptionPrefs {
    fun setTariff(tariffCode: Tariff?)
    fun getTariff(): Tariff?
    fun savePayment(paymentType: PaymentType, tariff: Tariff, body: Payment?)
    fun getPayment(paymentType: PaymentType, tariff: Tariff): Payment?
    fun clear()
    fun clearCurrentSession()
    fun isSubscribed(): Boolean
    fun setSubscriptionStatus(status: SubscriptionStatus?)
    /**
     * The setter accepts null but this getter is non-null, so an implementation has to supply some
     * status when none is stored.
     */
    fun getSubscriptionStatus(): SubscriptionStatus

    fun setPaymentType(paymentType: PaymentType)
    fun getPaymentType(): PaymentType
    fun showAd(type: AppPart)
    fun isNeedToShowAdsBaloon(type: AppPart): Boolean

    fun saveSubscriptionWriteoffInfo(subscriptionWriteoff: SubscriptionWriteoff?)

    fun getSubscriptionWriteoffINfo(): SubscriptionWriteoff?


}
