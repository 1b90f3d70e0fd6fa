/*
 * Runs a subscription purchase on a transparent activity. onCreate checks the stored subscription
 * status and then shows a closing error dialog, goes straight to the write-off purchase fragment,
 * or shows an info dialog. Fragments and dialogs call back through SubscriptionSteps. Phone
 * assignment and code confirmation run as child activities whose results arrive in
 * onActivityResult under two private request codes. A purchase writes status and payment type to
 * subscriptionPrefs, then shows a dialog that finishes the activity.
 */
package ru.evdedor.dating.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.beeline.oneplusone.client.R

import java.io.Serializable

import ru.evdedor.dating.api.body.PaymentType
import ru.evdedor.dating.api.responses.SubscriptionStatus
import ru.evdedor.dating.inapp.IabHelper
import ru.evdedor.dating.ui.activities.base.BaseErrorActivity
import ru.evdedor.dating.ui.fragments.SubscribeInappFragment
import ru.evdedor.dating.ui.fragments.SubscribeWriteoffFragment
import ru.evdedor.dating.ui.fragments.Tariff
import ru.evdedor.dating.ui.fragments.dialog.AlertDialogFragment
import ru.evdedor.dating.ui.fragments.dialog.CreateAlertDialogFragment
import ru.evdedor.dating.ui.fragments.dialog.SimCardIconDialog
import ru.evdedor.dating.ui.fragments.dialog.SubscribeDialogFragment
import ru.evdedor.dating.utils.AdvertisementType
import ru.evdedor.dating.utils.Utils

import rx.functions.Action0

class BuySubscriptionActivity : BaseErrorActivity(), SubscriptionSteps {

    /**
     * Stays null until onClickBuyInapp and is cleared in onDestroy; while it is set, it gets the
     * first chance to handle activity results.
     */
    private var iabHelper: IabHelper? = null
    /**
     * Tell the two child activities apart in onActivityResult, so the two values must differ.
     */
    private val REQUEST_CODE_CONFIRM_SUBSCRIPTION = 2023
    private val REQUEST_CODE_ASSIGN_PHONE = 2022

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState, R.layout.activity_transparent)

        // Status is checked before any purchase UI. SUSPENDED and SUBSCRIPTION_STATUS_UNAVAILABLE
        // only show a dialog whose OK closes the activity. Other statuses either buy at once
        // (startImmediately) or show the info dialog using the start-screen extra that start puts.
        when (subscriptionPrefs.getSubscriptionStatus()) {
            SubscriptionStatus.SUSPENDED -> {
                val dialogFragment = CreateAlertDialogFragment.newInstanceOk(
                        null,
                        getString(R.string.buy_subscription_error_suspended),
                        finishOkListener)
                createDialog(dialogFragment)
            }
            SubscriptionStatus.SUBSCRIPTION_STATUS_UNAVAILABLE -> {
                // Subscriptions unavailable: show the error text and close.
                val dialogFragment = CreateAlertDialogFragment.newInstanceOk(
                        null,
                        getString(R.string.buy_subscription_error_unavailable),
                        finishOkListener)
                createDialog(dialogFragment)
            }
            else -> if (intent.getBooleanExtra(EXTRA_PARAM_START_IMMEDIATELY, false)) {
                // Buy subscription.
                onClickBuyWriteoff()
            } else {
                // Show info before purchase.
                createDialog(SubscribeDialogFragment.create(
                        this,
                        intent.getSerializableExtra(EXTRA_PARAM_START_SCREEN) as AdvertisementType,
                        subscriptionPrefs.getPaymentType()))
            }
        }
    }

    /**
     * The write-off fragment reports back through this activity's SubscriptionSteps methods.
     */
    override fun onClickBuyWriteoff() {
        replaceRootFragment(SubscribeWriteoffFragment.create(this))
    }

    /**
     * Each call builds a new IabHelper from the public key resource. The same instance goes to the
     * fragment and is kept for onActivityResult and onDestroy.
     */
    override fun onClickBuyInapp(tariff: Tariff) {
        iabHelper = IabHelper(
            this,
            getString(R.string.google_play_public_key_base64)
        )
        replaceRootFragment(SubscribeInappFragment.create(this, tariff, iabHelper!!))
    }


    /**
     * Disposal errors are swallowed so super.onDestroy still runs, and nulling the field stops
     * later results from reaching a disposed helper.
     */
    override fun onDestroy() {
        try {
            iabHelper?.disposeWhenFinished()
        } catch (e: Exception) {
        }

        iabHelper = null
        super.onDestroy()
    }

    /**
     * Reached after a RESULT_OK from REQUEST_CODE_ASSIGN_PHONE. It resets status to NOT_SUBSCRIBED
     * and restarts the write-off purchase with the newly assigned number.
     */
    fun onPhoneConfirmed() {
        subscriptionPrefs.setSubscriptionStatus(SubscriptionStatus.NOT_SUBSCRIBED)
        replaceRootFragment(SubscribeWriteoffFragment.create(this))
    }

    /**
     * The outcome returns to onActivityResult under REQUEST_CODE_ASSIGN_PHONE.
     */
    override fun showAssignMsisdn() {
        AssignMsisdnActivity.start(this, REQUEST_CODE_ASSIGN_PHONE)
    }

    /**
     * The outcome returns to onActivityResult under REQUEST_CODE_CONFIRM_SUBSCRIPTION.
     */
    override fun showConfirmBeelineSubscription() {
        ConfirmBeelineSubscriptionByCodeActivity.start(this, REQUEST_CODE_CONFIRM_SUBSCRIPTION)
    }

    override fun onCancelSubscription() {
        finish()
    }

    /**
     * Records analytics, stores SUBSCRIBED together with the payment type actually used, then
     * shows a success dialog that closes the activity. The code-confirmation result calls it with
     * WRITEOFF.
     */
    override fun onSubscriptionReady(paymentType: PaymentType) {
        analyticsManager.view_paid() // Analytics.
        subscriptionPrefs.setSubscriptionStatus(SubscriptionStatus.SUBSCRIBED)
        subscriptionPrefs.setPaymentType(paymentType)
        createDialog(SimCardIconDialog.create(R.string.subscription_success,
                                              Action0 { finish() }))
    }

    override fun onWriteoffSubscriptionUnavailable() {
        // When either app-name constant equals "beeline", the phone is marked as belonging to
        // another provider and an MTS-only failure dialog closes the activity. Otherwise the info
        // dialog is shown again with INAPP forced, offering in-app payment instead.
        if ("beeline" == Utils.TELE2_APP_NAME || "beeline" == Utils.MTS_APP_NAME) {
            subscriptionPrefs.setSubscriptionStatus(SubscriptionStatus.PHONE_IN_PROFILE_BY_DIFFERENT_PROVIDER)
            analyticsManager.view_error_pay_MTS_only()
            createDialog(SimCardIconDialog.create(R.string.subscription_fail_mts,
                                                  Action0 { finish() }))
        } else {
            createDialog(SubscribeDialogFragment.create(this,
                                                        intent.getSerializableExtra(EXTRA_PARAM_START_SCREEN) as AdvertisementType,
                                                        PaymentType.INAPP))
        }
    }

    /**
     * The IabHelper, if present, is asked first. Unclaimed results are dispatched in order: any
     * non-OK result finishes, then the request code picks the step, and unknown codes also finish.
     * For example, RESULT_OK with 2022 leads to onPhoneConfirmed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (iabHelper == null || !iabHelper!!.handleActivityResult(requestCode, resultCode, data)) {
            when {
                resultCode != Activity.RESULT_OK -> onCancelSubscription()
                requestCode == REQUEST_CODE_CONFIRM_SUBSCRIPTION -> onSubscriptionReady(PaymentType.WRITEOFF)
                requestCode == REQUEST_CODE_ASSIGN_PHONE -> onPhoneConfirmed()
                else -> onCancelSubscription()
            }
        }
    }

    /**
     * Property initializers run at construction, so this listener already exists when onCreate
     * uses it despite being declared later.
     */
    private val finishOkListener = object : AlertDialogFragment.SimpleBtnListener() {
        override fun doOkClick() {
            finish()
        }
    }

    companion object {

        /**
         * start puts only the start-screen extra, and startImmediately puts only the immediate
         * flag.
         */
        val EXTRA_PARAM_START_SCREEN = "EXTRA_PARAM_START_SCREEN"
        val EXTRA_PARAM_START_IMMEDIATELY = "EXTRA_PARAM_START_IMMEDIATELY"

        @JvmStatic
        fun start(context: Activity?, startScreen: AdvertisementType) {
            if (context != null) {
                val intent = Intent(context, BuySubscriptionActivity::class.java)
                intent.putExtra(EXTRA_PARAM_START_SCREEN, startScreen as Serializable)
                context.startActivity(intent)
            }
        }

        /**
         * The flag makes onCreate skip the info dialog and open the write-off purchase directly; a
         * null context is ignored.
         */
        fun startImmediately(context: Activity?) {
            if (context != null) {
                val intent = Intent(context, BuySubscriptionActivity::class.java)
                intent.putExtra(EXTRA_PARAM_START_IMMEDIATELY, true)
                context.startActivity(intent)
            }
        }
    }
}
