/*
 * Shows a pager of subscription info screens with dot indicators, an optional price line and
 * tariff list, then hands the user's choice to the SubscriptionSteps passed to create(). create()
 * fills the fields that view setup and the buttons read. onViewCreated picks the price and tariff
 * views by paymentType, opens the pager at the page startScreen names, and keeps dots and
 * analytics in step with page changes. Each button dismisses first and then reports: close reports
 * a cancel, and buy goes to in-app with the selected tariff or to writeoff otherwise.
 */
package ru.evdedor.dating.ui.fragments.dialog

import android.content.Context
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.beeline.oneplusone.client.R

import ru.evdedor.dating.api.body.PaymentType
import ru.evdedor.dating.ui.activities.SubscriptionSteps
import ru.evdedor.dating.utils.AdvertisementType
import ru.evdedor.dating.widget.TariffView

class SubscribeDialogFragment : AlertDialogFragment() {
    /**
     * Indicator views in page order; selectDot colours the one whose index matches the page. Holds
     * three or five entries depending on isAbTestDiscussionEnabled().
     */
    private val dots = ArrayList<View>()

    @BindView(R.id.pager_view)
    lateinit var viewPager: ViewPager
    lateinit var mPagerAdapter: ScreenSlidePagerAdapter
    /**
     * Set only by create(). An instance built any other way throws here on its first read in
     * onViewCreated, close or buy, so a restored copy is dismissed before that.
     */
    lateinit var subscriptionSteps: SubscriptionSteps
    lateinit var startScreen: AdvertisementType

    @BindView(R.id.tariffView)
    lateinit var tariffView: TariffView

    @BindView(R.id.price)
    lateinit var viewPrice: TextView

    /**
     * Decides the price line, the tariff list and which buy callback runs; null hides both views
     * and makes buy() take the writeoff path.
     */
    var paymentType: PaymentType? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.subscribe_writeoff_dialog, container, false)
        ButterKnife.bind(this, v)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A copy the system restores after a rotation has none of the fields that create() sets,
        // and the activity shows a new dialog in its onCreate, so the copy goes.
        if (!::startScreen.isInitialized) {
            dismissAllowingStateLoss()
            return
        }
        mPagerAdapter = ScreenSlidePagerAdapter(childFragmentManager, loginPrefs)
        viewPager.adapter = mPagerAdapter
        if (paymentType == PaymentType.WRITEOFF) {
            viewPrice.visibility = View.VISIBLE
            // If no writeoff info is stored, the price line is shown but given null text.
            val writeOffInfo = subscriptionPrefs.getSubscriptionWriteoffINfo()
            viewPrice.setText(writeOffInfo?.info)
        } else {
            viewPrice.visibility = View.GONE
        }

        analyticsManager.view_pay_info()

        dots.add(view.findViewById(R.id.dot1))
        dots.add(view.findViewById(R.id.dot2))
        dots.add(view.findViewById(R.id.dot3))
        // With the flag off only three dots are tracked and the other two are hidden, so a page at
        // index 3 or above highlights no dot.
        if (loginPrefs.isAbTestDiscussionEnabled()) {
            dots.add(view.findViewById(R.id.dot4))
            dots.add(view.findViewById(R.id.dot5))
        } else {
            view.findViewById<View>(R.id.dot4).visibility = View.GONE
            view.findViewById<View>(R.id.dot5).visibility = View.GONE
        }
        viewPager.setCurrentItem(startScreen.positionInBuySubscriptionDialog)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // Starts at the initial page, so each selection is compared with the page it
            // moved from.
            private var curPos = startScreen.positionInBuySubscriptionDialog

            override fun onPageSelected(position: Int) {
                // A higher index logs slide_left and anything else slide_right; moving from page 1
                // to 2 logs slide_left, from 2 to 1 slide_right.
                if (position > curPos) {
                    analyticsManager.slide_left_pay_info()
                } else {
                    analyticsManager.slide_right_pay_info()
                }
                curPos = position
                selectDot(position)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }
        })
        // Needed because setCurrentItem ran before the listener was added, so onPageSelected was
        // not called for the start page.
        selectDot(startScreen.positionInBuySubscriptionDialog)

        if (paymentType == PaymentType.INAPP) {
            // paymentType is non-null in this branch because it equals INAPP.
            tariffView.initSubscription(paymentType!!)
            tariffView.visibility = View.VISIBLE
        } else {
            //Убираем View со списком тарифов, если у юзера не доступен inapp платеж
            tariffView.visibility = View.GONE
        }

    }

    @OnClick(R.id.click_button)
    fun close(view: View) {
        dismissAllowingStateLoss()
        subscriptionSteps.onCancelSubscription()
    }

    @OnClick(R.id.buy_button)
    fun buy(view: View) {
        analyticsManager.click_buy_pay()
        dismissAllowingStateLoss()
        // The tariff picked in tariffView is passed on only along the INAPP path, the one case
        // where that view is shown.
        if (paymentType == PaymentType.INAPP) {
            subscriptionSteps.onClickBuyInapp(tariffView.selectedTariff)
        } else {
            subscriptionSteps.onClickBuyWriteoff()
        }
    }


    private fun selectDot(position: Int) {
        for (i in dots.indices) {
            dots[i].setBackgroundResource(if (i == position) R.drawable.shape_circle_subscribe_selected else R.drawable.shape_circle_subscribe)
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
    }

    companion object {
        /**
         * The one place subscriptionSteps, startScreen and paymentType get their values;
         * isCancelable true lets the user close the dialog without pressing either button.
         */
        fun create(subscriptionSteps: SubscriptionSteps, startScreen: AdvertisementType,
                   paymentType: PaymentType): SubscribeDialogFragment {
            val f = SubscribeDialogFragment()
            f.subscriptionSteps = subscriptionSteps
            f.isCancelable = true
            f.startScreen = startScreen
            f.paymentType = paymentType
            return f
        }
    }
}
