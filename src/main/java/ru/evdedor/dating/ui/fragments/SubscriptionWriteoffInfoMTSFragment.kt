/*
 * Shows the write-off subscription screen: the price, a switch that mirrors the stored
 * subscription status, and feature panels that lead to the purchase screen. Turning the switch on
 * opens the purchase activity. Turning it off asks for confirmation, then calls deleteSubscription
 * and, only if that returns OK, deleteMsisdn, each request wrapped in the waiting progress dialog.
 * The switch is set from subscriptionPrefs through setChecked on resume, on cancel and on a failed
 * unsubscribe, so it never stays in a state the user picked but the server did not confirm. Views
 * are bound in onViewCreated, which must run before onResume reads the lateinit switch.
 */
package ru.evdedor.dating.ui.fragments

import android.os.Bundle
import android.support.v7.widget.SwitchCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.beeline.oneplusone.client.R

import ru.evdedor.dating.api.responses.Response
import ru.evdedor.dating.api.responses.SubscriptionStatus
import ru.evdedor.dating.loaders.result.LoaderResult
import ru.evdedor.dating.ui.activities.BuySubscriptionActivity
import ru.evdedor.dating.ui.fragments.base.BaseFragment
import ru.evdedor.dating.ui.fragments.base.BaseToolbarFragment
import ru.evdedor.dating.ui.fragments.dialog.AlertDialogFragment
import ru.evdedor.dating.ui.fragments.dialog.CreateAlertDialogFragment
import ru.evdedor.dating.utils.AdvertisementType
import ru.evdedor.dating.utils.ObserverAdapter

class SubscriptionWriteoffInfoMTSFragment : BaseToolbarFragment() {

    /**
     * Its checked state changes either through the user, which fires onCheckedChangeListener, or
     * through setChecked, which suppresses the listener.
     */
    @BindView(R.id.premium_access_switch)
    lateinit var premiumAccessSwitch: SwitchCompat
    @BindView(R.id.price_text_view)
    lateinit var priceText: TextView
    /**
     * Shown or hidden together with replayOnCommentPanel, both from the discussion A/B flag read
     * in onViewCreated.
     */
    @BindView(R.id.like_your_comment_panel)
    lateinit var likeYouCommentPanel: View
    @BindView(R.id.reply_comment_panel)
    lateinit var replayOnCommentPanel: View
    override val actionBarTitle: String by lazy {
        getString(R.string.activity_premium_info_title)
    }

    /**
     * Fires only for user toggles, because setChecked detaches it while it sets the state itself.
     */
    private val onCheckedChangeListener = CompoundButton.OnCheckedChangeListener { compoundButton, checked ->
        if (!checked) {
            deleteSubscription()
        } else {
            // The switch is left on even if no purchase follows; onResume resets it from the
            // stored status when this fragment resumes.
            BuySubscriptionActivity.startImmediately(activity)
        }
    }

    override fun onCreateView(inflater: LayoutInflater,
                               container: ViewGroup?,
                               savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_premium_access_info_write_off_mts, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Binding must come first, because the lines below read the lateinit view fields.
        val unbinder = ButterKnife.bind(this, view)
        bind(unbinder)
        // cost is null when no write-off info is stored, and getString formats whatever value it
        // receives.
        val cost = subscriptionPrefs.getSubscriptionWriteoffINfo()?.costDigit
        priceText.text = getString(R.string.premium_tutorial_price, cost)
        val isDiscussionEnabled = loginPrefs.isAbTestDiscussionEnabled()
        replayOnCommentPanel.visibility = if (isDiscussionEnabled) View.VISIBLE else View.GONE
        // Written negated, but it gives the same result as the line above, so both panels always
        // share one visibility.
        likeYouCommentPanel.visibility = if (!isDiscussionEnabled) View.GONE else View.VISIBLE
    }

    override fun onResume() {
        super.onResume()
        // Re-reads the stored status each time, for example after returning from the purchase
        // activity.
        setChecked(subscriptionPrefs.getSubscriptionStatus())
    }

    /**
     * Maps a status to the switch label and checked state: SUBSCRIBED gives checked, while
     * SUSPENDED and every other status give unchecked, each with its own label.
     */
    fun setChecked(subscriptionStatus: SubscriptionStatus) {
        val checked: Boolean
        when (subscriptionStatus) {
            SubscriptionStatus.SUBSCRIBED -> {
                premiumAccessSwitch.setText(getText(R.string.premium_tutorial_switch_off))
                checked = true
            }
            SubscriptionStatus.SUSPENDED -> {
                premiumAccessSwitch.setText(getText(R.string.premium_tutorial_switch_suspended))
                checked = false
            }
            else -> {
                premiumAccessSwitch.setText(getText(R.string.premium_tutorial_switch_on))
                checked = false
            }
        }
        // detach the listener so that changing the state here does not trigger it
        premiumAccessSwitch.setOnCheckedChangeListener(null)
        premiumAccessSwitch.isChecked = checked
        premiumAccessSwitch.setOnCheckedChangeListener(onCheckedChangeListener)
    }

    /**
     * The switch is already off when this runs, so both dialog outcomes other than success must
     * restore it from the stored status.
     */
    private fun deleteSubscription() {
        val dialogFragment = CreateAlertDialogFragment.newInstanceUnSubscribe(
                getString(R.string.dialog_unsubscribe_text),
                object : AlertDialogFragment.SimpleBtnListener() {
                    override fun doOkClick() {
                        newApi
                                .deleteSubscription(authPrefs.getAccessToken()!!)
                                .doOnSubscribe(showWaitingProgressDialog)
                                .doOnUnsubscribe(dismissProgressDialog)
                                .subscribe(object : ObserverAdapter<Response>() {

                                    override fun onNext(result: Response) {
                                        val loaderResult = LoaderResult.getResult(result)
                                        if (loaderResult == LoaderResult.OK) {
                                            // Local subscription data is cleared before
                                            // deleteMsisdn runs, so the msisdn step no longer
                                            // depends on it.
                                            subscriptionPrefs.clear()
                                            deleteMsisdn()
                                        } else {
                                            // The server refused, so the switch goes back to
                                            // whatever status is still stored before the error is
                                            // shown.
                                            setChecked(subscriptionPrefs.getSubscriptionStatus())
                                            onLoadFailed(loaderResult, true, true)
                                        }
                                    }
                                })
                    }

                    override fun doCancelClick() {
                        // The user backed out, so the toggle-off is undone.
                        setChecked(subscriptionPrefs.getSubscriptionStatus())
                    }
                })
        // The non-null assertion throws if the fragment has no dialog-hosting activity.
        baseDialogActivity!!.createDialog(dialogFragment)
    }

    /**
     * Called only after a successful deleteSubscription; shows a success dialog on OK.
     */
    fun deleteMsisdn() {
        newApi
                .deleteMsisdn(authPrefs.getAccessToken()!!)
                .doOnSubscribe(showWaitingProgressDialog)
                .doOnUnsubscribe(dismissProgressDialog)
                .subscribe(object : ObserverAdapter<Response>() {

                    override fun onNext(result: Response) {
                        val loaderResult = LoaderResult.getResult(result)
                        // A first error code of 407 is handled the same as OK.
                        if (loaderResult == LoaderResult.OK || loaderResult.firstErrorCode == 407) {
                            val dialogFragment = CreateAlertDialogFragment.newInstanceOk(
                                    null,
                                    getString(R.string.unsubscribe_success),
                                    object : AlertDialogFragment.SimpleBtnListener() {

                                        override fun doOkClick() {
                                            // The switch is set to not subscribed only once the
                                            // user confirms the success dialog.
                                            setChecked(SubscriptionStatus.NOT_SUBSCRIBED)
                                        }
                                    })
                            baseDialogActivity!!.createDialog(dialogFragment)
                        } else {
                            // Unlike a failure in deleteSubscription, the switch is not reset
                            // here, and the subscription prefs stay cleared.
                            onLoadFailed(loaderResult, true, true)
                        }
                    }
                })
    }

    /**
     * All five panel handlers do nothing for a subscribed user; otherwise each opens purchase with
     * its own advertisement type.
     */
    @OnClick(R.id.like_your_comment_panel)
    fun clickCommentPanel() {
        if (!subscriptionPrefs.isSubscribed()) {
            BuySubscriptionActivity.start(activity, AdvertisementType.WHO_LIKE_YOUR_COMMENTS)
        }
    }

    @OnClick(R.id.super_like_panel)
    fun clickSuperLikePanel() {
        if (!subscriptionPrefs.isSubscribed()) {
            BuySubscriptionActivity.start(activity, AdvertisementType.SUPER_LIKE)
        }
    }

    @OnClick(R.id.see_panel)
    fun clickSeePanel() {
        if (!subscriptionPrefs.isSubscribed()) {
            BuySubscriptionActivity.start(activity, AdvertisementType.WHO_LIKED_YOU)
        }
    }

    @OnClick(R.id.return_panel)
    fun clickReturnPanel() {
        if (!subscriptionPrefs.isSubscribed()) {
            BuySubscriptionActivity.start(activity, AdvertisementType.RETURN)
        }
    }

    /**
     * Bound to the reply panel; it opens purchase with ANSWER_ON_COMMENTS.
     */
    @OnClick(R.id.reply_comment_panel)
    fun clickWhoLikeYouPanel() {
        if (!subscriptionPrefs.isSubscribed()) {
            BuySubscriptionActivity.start(activity, AdvertisementType.ANSWER_ON_COMMENTS)
        }
    }

    companion object {

        /**
         * Returns the base type, so callers hold it as a BaseFragment.
         */
        fun create(): BaseFragment {
            return SubscriptionWriteoffInfoMTSFragment()
        }
    }

}
