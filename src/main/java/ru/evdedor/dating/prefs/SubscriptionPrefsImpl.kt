/*
 * Keeps the user's subscription state in the key-value store wrapped by Prefs. Status, payment
 * type and tariff are stored as plain strings, and payment and write-off records are stored as
 * Gson JSON. Reads turn a missing value into a default or null, so callers can query before
 * anything was saved. Ad balloon decisions combine the stored status with an in-memory set of app
 * parts, which showAd fills and clearCurrentSession empties.
 */
package ru.evdedor.dating.prefs

import com.google.gson.Gson

import java.util.HashSet
import java.util.Random

import ru.evdedor.dating.api.body.PaymentType
import ru.evdedor.dating.api.responses.Payment
import ru.evdedor.dating.api.responses.SubscriptionStatus
import ru.evdedor.dating.api.responses.SubscriptionWriteoff
import ru.evdedor.dating.ui.fragments.Tariff
import ru.evdedor.dating.utils.AdvertisementType
import ru.evdedor.dating.utils.Utils

class SubscriptionPrefsImpl(private val mPrefs: Prefs) : SubscriptionPrefs {
    private val KEY_SUBSCRIPTION_STATUS = "KEY_SUBSCRIPTION_STATUS"
    private val KEY_PAYMENT_INFO = "KEY_PAYMENT_INFO"
    private val KEY_PAYMENT_TYPE = "KEY_PAYMENT_TYPE"
    private val KEY_TARIFF = "KEY_TARIFF"
    private val KEY_SUBSCRIPTION_WRITE_OFF_INFO = "KEY_SUBSCRIPTION_WRITE_OFF_INFO"

    /**
     * Never written to Prefs, so a new instance starts with no parts marked as shown.
     */
    private val showedAdsInCurrentSession = HashSet<AppPart>()

    override fun isSubscribed(): Boolean {
        return getSubscriptionStatus() == SubscriptionStatus.SUBSCRIBED
    }

    /**
     * True only when the status is neither SUBSCRIBED nor PHONE_IN_PROFILE_BY_DIFFERENT_PROVIDER
     * and showAd has not marked this part since the last clearCurrentSession; with nothing stored
     * the status reads as NO_PHONE_IN_PROFILE, so the first query per part returns true.
     */
    override fun isNeedToShowAdsBaloon(type: AppPart): Boolean {
        return !isSubscribed() && !showedAdsInCurrentSession.contains(type) &&
                getSubscriptionStatus() != SubscriptionStatus.PHONE_IN_PROFILE_BY_DIFFERENT_PROVIDER
    }

    override fun showAd(type: AppPart) {
        showedAdsInCurrentSession.add(type)
    }

    override fun getPaymentType(): PaymentType {
        //Для Beeline вручную отправляем вид списания с лицевого
        if ("beeline" == Utils.MTS_APP_NAME) return PaymentType.WRITEOFF
        // With no stored value the default is WRITEOFF; a stored name that matches no PaymentType
        // constant makes valueOf throw.
        val value = mPrefs.getString(KEY_PAYMENT_TYPE, null)

        return if (value == null) PaymentType.WRITEOFF else PaymentType.valueOf(value)
    }

    override fun setPaymentType(paymentType: PaymentType) {
        mPrefs.putString(KEY_PAYMENT_TYPE, paymentType.name)
    }

    override fun setTariff(tariff: Tariff?) {
        // Stores the tariff's apiValue, which getTariff maps back through getSubscriptionTariff.
        mPrefs.putString(KEY_TARIFF, tariff?.apiValue)
    }
    override fun getTariff(): Tariff? {
        val strValue = mPrefs.getString(KEY_TARIFF, null)
        return if (strValue != null) Tariff.Companion.getSubscriptionTariff(strValue) else null
    }

    override fun getSubscriptionStatus(): SubscriptionStatus {
        val strValue = mPrefs.getString(KEY_SUBSCRIPTION_STATUS, null)
        // setSubscriptionStatus stores the enum name, so valueOf reverses it; any other stored
        // string throws.
        return if (strValue == null) SubscriptionStatus.NO_PHONE_IN_PROFILE else SubscriptionStatus.valueOf(strValue)
    }

    /**
     * Resets only status and payment type; tariff, payment records and write-off info stay in
     * Prefs.
     */
    override fun clear() {
        mPrefs.putString(KEY_SUBSCRIPTION_STATUS, null)
        mPrefs.putString(KEY_PAYMENT_TYPE, null)
    }
    override fun clearCurrentSession() {
        showedAdsInCurrentSession.clear()
    }

    override fun setSubscriptionStatus(status: SubscriptionStatus?) {
        mPrefs.putString(KEY_SUBSCRIPTION_STATUS, status?.name)
    }

    /**
     * Reads the JSON that savePayment wrote under the same tariff and type key; malformed JSON
     * makes fromJson throw.
     */
    override fun getPayment(type: PaymentType, tariff: Tariff): Payment? {
        val keyString = getPaymentKey(tariff, type)
        val strValue = mPrefs.getString(keyString, null)
        return if (strValue != null) Gson().fromJson(strValue, Payment::class.java) else null
    }

    override fun saveSubscriptionWriteoffInfo(subscriptionWriteoff: SubscriptionWriteoff?) {
        mPrefs.putString(KEY_SUBSCRIPTION_WRITE_OFF_INFO, if (subscriptionWriteoff != null) Gson().toJson(subscriptionWriteoff) else null)
    }

    override fun getSubscriptionWriteoffINfo(): SubscriptionWriteoff? {
        val strValue = mPrefs.getString(KEY_SUBSCRIPTION_WRITE_OFF_INFO, null)
        return if (strValue != null) Gson().fromJson(strValue, SubscriptionWriteoff::class.java) else null
    }

    override fun savePayment(type: PaymentType, tariff: Tariff, payment: Payment?) {
        val keyString = getPaymentKey(tariff, type)
        if (payment == null) {
            mPrefs.putString(keyString, null)
        } else {
            mPrefs.putString(keyString, Gson().toJson(payment))
        }
    }

    /**
     * Example: a tariff with internalId 3 and type WRITEOFF give KEY_PAYMENT_INFO_3_WRITEOFF, so
     * each tariff and type pair has its own entry.
     */
    private fun getPaymentKey(tariff: Tariff, type: PaymentType): String {
        return KEY_PAYMENT_INFO + "_" + tariff.internalId + "_" + type.name
    }

    enum class AppPart {
        Discussion, Heart, Likes;

        /**
         * A new Random is built on each read, so Heart and Discussion pick one of two ad types
         * about evenly per access, while Likes always gets WHO_LIKED_YOU.
         */
        val randomAds: ru.evdedor.dating.utils.AdvertisementType
            get() {
                val randomBoolean = Random().nextBoolean()

                return when (this) {
                    Heart -> if (randomBoolean) AdvertisementType.SUPER_LIKE else AdvertisementType.RETURN
                    Likes -> AdvertisementType.WHO_LIKED_YOU
                    Discussion -> if (randomBoolean) AdvertisementType.ANSWER_ON_COMMENTS else AdvertisementType.WHO_LIKE_YOUR_COMMENTS
                    else -> AdvertisementType.WHO_LIKED_YOU
                }
            }
    }
}
