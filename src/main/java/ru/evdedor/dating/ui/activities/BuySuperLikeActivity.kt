/*
 * Sells super likes on a transparent activity. onCreate loads the stored payment type and shows a
 * limit or purchase dialog, which reports the chosen tariff through BuySteps.onClickBuy. That
 * opens the in-app or write-off fragment by payment type. Success shows a dialog that finishes the
 * activity, and cancel finishes at once. An IabHelper exists only on the in-app path, sees results
 * first, and is disposed in onDestroy.
 */
package ru.evdedor.dating.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.beeline.oneplusone.client.R

import ru.evdedor.dating.api.body.PaymentType
import ru.evdedor.dating.inapp.IabHelper
import ru.evdedor.dating.ui.activities.base.BaseErrorActivity
import ru.evdedor.dating.ui.fragments.BuySuperLikeInappFragment
import ru.evdedor.dating.ui.fragments.BuySuperLikeWriteoffFragment
import ru.evdedor.dating.ui.fragments.Tariff
import ru.evdedor.dating.ui.fragments.dialog.SuperLikeBuyDialog
import ru.evdedor.dating.ui.fragments.dialog.SuperLikeLimitDialog
import ru.evdedor.dating.ui.fragments.dialog.SuperlikeBuySuccessDialog
import ru.evdedor.dating.utils.Utils

import rx.functions.Action0

class BuySuperLikeActivity : BaseErrorActivity(), BuySteps {

    /**
     * Assigned in onCreate, before any dialog can call onClickBuy, which reads it.
     */
    lateinit var paymentType: PaymentType
    private var iabHelper: IabHelper? = null
    /**
     * Holds the first super-like tariff until onClickBuy stores the user's choice.
     */
    private var selectedTariff = Tariff.superLikeTariff1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState, R.layout.activity_transparent)
        paymentType = subscriptionPrefs.getPaymentType()
        // Compares the app-name constant with the literal "beeline" to decide which dialog opens.
        if (Utils.TELE2_APP_NAME == "beeline") {
            createDialog(SuperLikeLimitDialog.create(this))
        } else {
            createDialog(SuperLikeBuyDialog.create(this))
        }
        analyticsManager.view_not_enough_superlikes()
    }

    /**
     * Results the IabHelper does not claim go to the superclass rather than being dispatched here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (iabHelper == null || !iabHelper!!.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * The parameter shadows the field, hence the explicit this.
     */
    override fun onClickBuy(selectedTariff: Tariff) {
        this.selectedTariff = selectedTariff
        if (paymentType == PaymentType.INAPP) {
            iabHelper = IabHelper(
                this,
                getString(R.string.google_play_public_key_base64)
            )
            replaceRootFragment(
                BuySuperLikeInappFragment.create(this, selectedTariff, iabHelper!!)
            )
        } else {
            replaceRootFragment(
                BuySuperLikeWriteoffFragment.create(this, selectedTariff)
            )
        }
        // Analytics gets the chosen tariff's super-like count whichever payment path was taken.
        analyticsManager.click_more_superlikes(selectedTariff.superLikeCount)
    }

    override fun onDestroy() {
        // Disposal errors are swallowed so super.onDestroy always runs.
        try {
            iabHelper?.disposeWhenFinished()
        } catch (e: Exception) {
        }

        iabHelper = null
        super.onDestroy()
    }

    override fun onCancel() {
        finish()
    }

    override fun onSuccessFinish(tariff: Tariff) {
        createDialog(SuperlikeBuySuccessDialog.create(tariff, Action0 { finish() }))
    }

    companion object {

        fun start(context: Activity?) {
            if (context != null) {
                val intent = Intent(context, BuySuperLikeActivity::class.java)
                context.startActivity(intent)
            }
        }
    }

}
