/*
 * Shows the subscription write-off screen: a price agreement with clickable links drawn without
 * underlines, and an HTML description of the subscription. The premium switch is hidden, but each
 * resume sets it from the stored subscription state, with its listener detached so that this
 * update starts no action. Switching it off asks for confirmation, deletes the subscription,
 * clears local subscription data and then removes the msisdn in a second request. Switching it on
 * opens the purchase screen. A failed deletion or a cancelled dialog sets the switch back to
 * checked.
 */
package ru.evdedor.dating.ui.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.SwitchCompat
import android.text.Html
import android.text.Spannable
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import com.beeline.oneplusone.client.R

import ru.evdedor.dating.api.responses.Response
import ru.evdedor.dating.loaders.result.LoaderResult
import ru.evdedor.dating.ui.activities.BuySubscriptionActivity
import ru.evdedor.dating.ui.fragments.base.BaseFragment
import ru.evdedor.dating.ui.fragments.base.BaseToolbarFragment
import ru.evdedor.dating.ui.fragments.dialog.AlertDialogFragment
import ru.evdedor.dating.ui.fragments.dialog.CreateAlertDialogFragment
import ru.evdedor.dating.utils.AdvertisementType
import ru.evdedor.dating.utils.ObserverAdapter

class SubscriptionWriteoffInfoFragment : BaseToolbarFragment() {

    @BindView(R.id.premium_access_switch)
    lateinit var premiumAccessSwitch: SwitchCompat

    @BindView(R.id.agreement_text_price) lateinit var priceText: TextView
    @BindView(R.id.subscription_info) lateinit var subscriptionInfo: TextView

    override val actionBarTitle: String by lazy { getString(R.string.activity_premium_info_title) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_premium_access_info_write_off, container, false)
    }

    @Suppress("DEPRECATION")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Views must be bound before initAgreements and the switch access below, because those
        // read lateinit fields that throw if unbound.
        val unbinder = ButterKnife.bind(this, view)
        bind(unbinder)

        initAgreements()

        premiumAccessSwitch.visibility = View.GONE

        val text = Html.fromHtml(getString(R.string.activity_premium_info_text))
        subscriptionInfo.text = text as Spannable
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the fragment, such as coming back from the purchase screen, so
        // the switch matches the stored state.
        setChecked(subscriptionPrefs.isSubscribed())
    }

    // Updates the switch without triggering the change listener
    fun setChecked(isChecked: Boolean) {
        premiumAccessSwitch.setOnCheckedChangeListener(null)
        premiumAccessSwitch.isChecked = isChecked
        // The same listener instance is attached again, so user toggles keep working after each
        // programmatic update.
        premiumAccessSwitch.setOnCheckedChangeListener(onCheckedChangeListener)
    }

    @SuppressLint("CheckResult")
    private fun deleteSubscription() {
        val dialog = CreateAlertDialogFragment.newInstanceUnSubscribe(getString(R.string.dialog_unsubscribe_text),
                object : AlertDialogFragment.SimpleBtnListener() {
                    override fun doOkClick() {
                        // The `!!` throws if there is no access token.
                        newApi.deleteSubscription(authPrefs.accessToken!!)
                                .doOnSubscribe(showWaitingProgressDialog)
                                .doOnUnsubscribe(dismissProgressDialog)
                                .subscribe(object : ObserverAdapter<Response>() {
                                    override fun onNext(result: Response) {
                                        val loaderResult = LoaderResult.getResult(result)
                                        if (loaderResult == LoaderResult.OK) {
                                            subscriptionPrefs.clear()
                                            deleteMsisdn()
                                        } else {
                                            // The user turned the switch off to reach this point,
                                            // so it is checked again before the error is shown.
                                            setChecked(true)
                                            onLoadFailed(loaderResult, true, true)
                                        }
                                    }
                                })
                    }

                    override fun doCancelClick() {
                        // Cancelling leaves the subscription in place, so the switch returns to
                        // checked.
                        setChecked(true)
                    }
                })
        baseDialogActivity!!.createDialog(dialog)
    }

    @SuppressLint("CheckResult")
    fun deleteMsisdn() {
        newApi.deleteMsisdn(authPrefs.accessToken!!)
                .doOnSubscribe(showWaitingProgressDialog)
                .doOnUnsubscribe(dismissProgressDialog)
                .subscribe(object : ObserverAdapter<Response>() {
                    override fun onNext(result: Response) {
                        val loaderResult = LoaderResult.getResult(result)

                        when (loaderResult) {
                            LoaderResult.OK -> {

                            }
                            else -> {
                                // Error 407 is treated as a successful unsubscribe
                                val firstErrorCode = loaderResult.firstErrorCode
                                if (firstErrorCode != 407) {
                                    onLoadFailed(loaderResult, true, true)
                                    return
                                }
                            }
                        }
                        // The dialog only informs the user; its OK button does nothing further.
                        val dialog = CreateAlertDialogFragment.newInstanceOk(null,
                                getString(R.string.unsubscribe_success),
                                object : AlertDialogFragment.SimpleBtnListener() {
                                    override fun doOkClick() {
                                    }
                                })
                        baseDialogActivity!!.createDialog(dialog)
                    }
                })
    }

    private fun initAgreements() {
        // The cost is read through a safe call, so missing write-off info passes null into the
        // format arguments.
        val spanned = Html.fromHtml(getString(R.string.activity_premium_info_text_price, subscriptionPrefs.getSubscriptionWriteoffINfo()?.cost)) as Spannable
        val spans = spanned.getSpans(0, spanned.length, URLSpan::class.java)
        // Removes the underline from links
        for (u in spans) {
            // Each override covers exactly the start and end of one link, while the URLSpan itself
            // stays in place and keeps the link clickable.
            spanned.setSpan(object : UnderlineSpan() {
                override fun updateDrawState(tp: TextPaint) {
                    tp.isUnderlineText = false
                }
            }, spanned.getSpanStart(u), spanned.getSpanEnd(u), 0)
        }
        priceText.text = spanned
        // Without LinkMovementMethod, taps on the URLSpans would not open the links.
        priceText.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Fires only on user toggles, since setChecked detaches it first. Unchecking starts the
     * confirmed unsubscribe flow. Checking opens the purchase screen with the WHO_LIKED_YOU
     * advertisement type.
     */
    private val onCheckedChangeListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
        if (!isChecked) {
            deleteSubscription()
        } else {
            BuySubscriptionActivity.start(activity, AdvertisementType.WHO_LIKED_YOU)
        }
    }

    companion object {
        /**
         * Returns the new fragment typed as BaseFragment.
         */
        fun create(): BaseFragment {
            return SubscriptionWriteoffInfoFragment()
        }
    }
}
