/*
 * Tells the user that super likes have run out and shows a countdown to the end of the day in the
 * device's time zone, plus a next button. The countdown works as in SuperLikeBuyDialog: the clock
 * fields are set once to their complement to 23:59:59, then an Rx interval on the main thread
 * decrements them. However the dialog closes, onDestroy stops the timer and reports onCancel to
 * buySteps.
 */
package ru.evdedor.dating.ui.fragments.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.beeline.oneplusone.client.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.TimeUnit
import ru.evdedor.dating.ui.activities.BuySteps
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class SuperLikeLimitDialog : MainDialogFragment() {

    lateinit var buySteps: BuySteps
    lateinit var subscription: Subscription
    val timer = Calendar.getInstance()
    val simpleDateFormat = SimpleDateFormat("HH:mm:ss")
    @BindView(R.id.time)
    lateinit var timeView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_fragment_super_like_limit, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        ButterKnife.bind(this, view)

        // Time left until the end of the day
        timer.set(Calendar.HOUR_OF_DAY, 23 - timer.get(Calendar.HOUR_OF_DAY))
        // Minutes and seconds follow the same rule as the hour; for example, 20 minutes 30 seconds
        // past becomes 39 and 29 left.
        timer.set(Calendar.MINUTE, 59 - timer.get(Calendar.MINUTE))
        timer.set(Calendar.SECOND, 59 - timer.get(Calendar.SECOND))
        timeView.text = simpleDateFormat.format(timer.time)

        subscription = Observable.interval(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).subscribe {
            timer.add(Calendar.SECOND, -1)
            timeView.text = simpleDateFormat.format(timer.time)
        }
    }

    override fun onDestroy() {
        subscription.unsubscribe()
        super.onDestroy()
        // This runs on every destroy, so buySteps gets onCancel whether the user pressed next or
        // the dialog closed another way.
        buySteps.onCancel()
    }

    @OnClick(R.id.next)
    fun onNextClick() {
        dismissAllowingStateLoss()
    }

    companion object {
        fun create(buySteps: BuySteps): MainDialogFragment {
            val dialog = SuperLikeLimitDialog()
            dialog.buySteps = buySteps
            return dialog
        }
    }
}
