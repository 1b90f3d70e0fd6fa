/*
 * Sells super likes: it shows a countdown to the end of the day in GMT+3 and, depending on
 * Utils.TELE2_APP_NAME, either a tariff picker with a buy button or only a next button. The
 * Calendar is set once in onViewCreated, and an Rx interval on the main thread moves it back one
 * second per tick. Every button closes the dialog through dismissAllowingStateLoss. onDestroy then
 * tells buySteps to buy the selected tariff or to cancel, based on isBuyClicked.
 */
package ru.evdedor.dating.ui.fragments.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.beeline.oneplusone.client.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import ru.evdedor.dating.MtsZnakomstvaApp
import ru.evdedor.dating.ui.activities.BuySteps
import ru.evdedor.dating.utils.Utils
import ru.evdedor.dating.widget.TariffView
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0

class SuperLikeBuyDialog : MainDialogFragment() {

    private lateinit var buySteps: BuySteps
    lateinit var subscription: Subscription
    /**
     * Holds the remaining time as a clock reading rather than a moment, so formatting it with
     * HH:mm:ss gives the countdown text.
     */
    val timer = Calendar.getInstance()
    val simpleDateFormat = SimpleDateFormat("HH:mm:ss")
    @BindView(R.id.time)
    lateinit var timeView: TextView
    @BindView(R.id.tariffView)
    lateinit var tariffView: TariffView
    @BindView(R.id.buy_button)
    lateinit var buyButton: View
    @BindView(R.id.btnNext)
    lateinit var nextButton: View
    @BindView(R.id.icon_superlike)
    lateinit var imageSuperLike: ImageView
    @BindView(R.id.close_button)
    lateinit var closeButton: View

    /**
     * Only onBuyClick sets this, and onDestroy reads it to choose between onClickBuy and onCancel.
     */
    private var isBuyClicked = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_fragment_super_like_buy, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        ButterKnife.bind(this, view)

        // Time left until the end of the day (Moscow time)
        timer.timeZone = TimeZone.getTimeZone("GMT+3:00")
        // The formatter must use the calendar's zone, or the printed time would shift by the
        // offset between GMT+3 and the device zone.
        simpleDateFormat.timeZone = timer.timeZone
        // Each clock field becomes its complement to 23:59:59, computed from the current reading
        // before it is changed; for example, 14:20:30 becomes 9:39:29.
        timer.set(Calendar.HOUR_OF_DAY, 23 - timer.get(Calendar.HOUR_OF_DAY))
        timer.set(Calendar.MINUTE, 59 - timer.get(Calendar.MINUTE))
        timer.set(Calendar.SECOND, 59 - timer.get(Calendar.SECOND))
        timeView.text = simpleDateFormat.format(timer.time)

        // The subscription is kept so that onDestroy can stop the ticks. Main-thread scheduling is
        // needed because each tick writes to timeView.
        subscription = Observable.interval(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).subscribe {
            timer.add(Calendar.SECOND, -1)
            timeView.text = simpleDateFormat.format(timer.time)
        }

        setOnBackPressed(Action0 {
            activity?.finish()
        })

        if (Utils.TELE2_APP_NAME == "beeline") {
            buyButton.visibility = View.GONE
            tariffView.visibility = View.GONE
            nextButton.visibility = View.VISIBLE
            closeButton.visibility = View.GONE
            imageSuperLike.setImageResource(R.drawable.ic_popup_subscription_superlike_gray)
        } else {
            tariffView.initSuperLike(subscriptionPrefs.getPaymentType())
            buyButton.visibility = View.VISIBLE
            nextButton.visibility = View.GONE
            closeButton.visibility = View.VISIBLE
            // The icon is chosen from a flag read from loginPrefs.
            val isNewSuperlikeABTest = MtsZnakomstvaApp.appComponent.loginPrefs.isNewSuperlikeABTest()
            imageSuperLike.setImageResource(if (isNewSuperlikeABTest) R.drawable.ic_popup_send_superlike_test_b else R.drawable.ic_popup_send_superlike)
        }
    }

    override fun onDestroy() {
        // Stops the ticks so that no callback writes to timeView after the dialog is gone.
        subscription.unsubscribe()
        super.onDestroy()

        // A dialog not built through create has no buySteps, so nothing is reported.
        if (!::buySteps.isInitialized) return
        if (isBuyClicked) {
            // The tariff is read when the dialog is destroyed, so the purchase uses the selection
            // shown at closing.
            buySteps.onClickBuy(tariffView.selectedTariff)
        } else {
            buySteps.onCancel()
        }
    }

    @OnClick(R.id.buy_button)
    fun onBuyClick() {
        // The flag is set before dismissing because the dismissal leads to onDestroy, which reads
        // it.
        isBuyClicked = true
        dismissAllowingStateLoss()
    }

    @OnClick(R.id.close_button)
    fun close(view: View) {
        dismissAllowingStateLoss()
    }

    /**
     * Close and next only dismiss the dialog, so onDestroy reports onCancel because isBuyClicked
     * is still false.
     */
    @OnClick(R.id.btnNext)
    fun closeOnNext(view: View) {
        dismissAllowingStateLoss()
    }

    companion object {
        /**
         * This is the only place buySteps is set. A dialog built any other way reports nothing
         * from onDestroy.
         */
        fun create(buySteps: BuySteps): MainDialogFragment {
            val dialog = SuperLikeBuyDialog()
            dialog.buySteps = buySteps
            return dialog
        }
    }
}
