/*
 * Defines purchasable tariffs as fixed companion instances. Each one carries the view ids of its
 * layout slot and the string sent to the API. There are two groups of three, superlike packs and
 * subscriptions, and they reuse the same tariff_1..3 view ids. Subscriptions can be looked up by
 * their API value.
 */
package ru.evdedor.dating.ui.fragments

import android.support.annotation.IdRes
import android.support.annotation.StringRes

import com.beeline.oneplusone.client.R

/**
 * Subscription tariffs keep the -1 defaults for countTextRes and superLikeCount; only superlike
 * tariffs set them.
 */
class Tariff(
        /**
         * внутренний идентификатор тарифа
         */
        val internalId: String,

        /**
         * Id задника
         */
        @IdRes
        val backRes: Int,

        /**
         * id текста 1
         */
        @IdRes
        val text1Res: Int,

        /**
         * id текста 2
         */
        @IdRes
        val text2Res: Int,

        /**
         * id текста с числом суперлайков
         */
        @StringRes
        val countTextRes: Int = -1,

        /**
         * Кол-во суперлайков в тарифе
         */
        val superLikeCount: Int = -1,

        apiValue: String
        ) {
    /**
     * This is the key that getSubscriptionTariff matches against.
     */
    val apiValue = apiValue

    companion object {
        val superLikeTariff1: Tariff
        val superLikeTariff2: Tariff

        val superLikeTariff3: Tariff

        /**
         * Both lists must be declared above the init blocks, because companion initializers run in
         * textual order and the inits add to them.
         */
        private val superLikeTariffs = ArrayList<Tariff>()
        private val subscriptionTariffs = ArrayList<Tariff>()


    /**
     * Superlike counts are 1, 3 and 10, in list order.
     */
    init {
        superLikeTariff1 = Tariff("superLikeTariff1", R.id.tariff_1,
                R.id.tariff_1_text1,
                R.id.tariff_1_text2,
                R.string.dialog_buy_superlike_1,
                1, "superlike1")

        superLikeTariff2 = Tariff("superLikeTariff2", R.id.tariff_2,
                R.id.tariff_2_text1,
                R.id.tariff_2_text2,
                R.string.dialog_buy_superlike_2,
                3, "superlike2")

        superLikeTariff3 = Tariff("superLikeTariff3", R.id.tariff_3,
                R.id.tariff_3_text1,
                R.id.tariff_3_text2,
                R.string.dialog_buy_superlike_3,
                10, "superlike3")


        superLikeTariffs.add(superLikeTariff1)
        superLikeTariffs.add(superLikeTariff2)
        superLikeTariffs.add(superLikeTariff3)
    }


        /**
         * These are initialized before the init block below, so it adds non-null instances.
         */
        val subscriptionTariff1 = Tariff("subscriptionTariff1", R.id.tariff_1,
                R.id.tariff_1_text1,
                R.id.tariff_1_text2, apiValue = "week_subscription")

        val subscriptionTariff2 = Tariff("subscriptionTariff2", R.id.tariff_2,
                R.id.tariff_2_text1,
                R.id.tariff_2_text2, apiValue = "month_subscription")

        val subscriptionTariff3 = Tariff("subscriptionTariff3", R.id.tariff_3,
                R.id.tariff_3_text1,
                R.id.tariff_3_text2, apiValue = "3month_subscription")


    init {
        subscriptionTariffs.add(subscriptionTariff1)
        subscriptionTariffs.add(subscriptionTariff2)
        subscriptionTariffs.add(subscriptionTariff3)
    }

        /**
         * Performs a linear scan and returns the first match, for example "month_subscription"
         * gives subscriptionTariff2. A null or unknown value yields null.
         */
        public fun getSubscriptionTariff(apiValue: String?): Tariff? {
            for (tariff in subscriptionTariffs) {
                if (tariff.apiValue == apiValue) return tariff
            }
            return null
        }

        /**
         * Returns the shared list itself, so a change made by one caller is seen by all callers.
         */
        fun getSuperLikeTariffs(): ArrayList<Tariff> {
            return superLikeTariffs
        }

        fun getSubscriptionTariffs(): ArrayList<Tariff> {
            return subscriptionTariffs
        }
    }

    }
