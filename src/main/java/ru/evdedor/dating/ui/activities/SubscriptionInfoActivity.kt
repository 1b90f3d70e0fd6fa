/*
 * Shows subscription details by choosing one info fragment during creation and installing it as
 * the root fragment of a toolbar screen. The choice depends first on Utils.MTS_APP_NAME and then
 * on the payment type stored in subscriptionPrefs.
 */
package ru.evdedor.dating.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.beeline.oneplusone.client.R
import ru.evdedor.dating.api.body.PaymentType
import ru.evdedor.dating.ui.activities.base.BaseToolbarActivity
import ru.evdedor.dating.ui.fragments.SubscriptionInappInfoFragment
import ru.evdedor.dating.ui.fragments.SubscriptionWriteoffInfoFragment
import ru.evdedor.dating.ui.fragments.SubscriptionWriteoffInfoMTSFragment
import ru.evdedor.dating.utils.Utils

class SubscriptionInfoActivity : BaseToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState, R.layout.activity_premium_access_info)

        // The app-name check takes priority over the stored payment type. When it matches,
        // SubscriptionWriteoffInfoMTSFragment is shown whatever subscriptionPrefs holds.
        if (Utils.MTS_APP_NAME == "beeline") {
            replaceRootFragment(SubscriptionWriteoffInfoMTSFragment.create())
        } else {
            // Only WRITEOFF selects the writeoff fragment, and every other PaymentType value falls
            // through to the in-app info fragment.
            if (subscriptionPrefs.getPaymentType() == PaymentType.WRITEOFF) {
                replaceRootFragment(SubscriptionWriteoffInfoFragment.create())
            } else {
                replaceRootFragment(SubscriptionInappInfoFragment.create())
            }
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Activity) {
            context.startActivity(Intent(context, SubscriptionInfoActivity::class.java))
        }
    }
}
