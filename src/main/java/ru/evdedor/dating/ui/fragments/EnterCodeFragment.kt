/*
 * Runs an activation-code entry screen: subclasses receive a non-blank code through
 * onCodeEnteredByUser and handle resends in resendCodeAgain. Once the view exists, a countdown
 * ticks once per second on the main thread. While it runs, the resend control is disabled and the
 * remaining time is shown; when the time runs out, the control is enabled again. The remaining
 * time is kept in mTimeInterval: startTimer's countdown decrements it and restartTimer resets it,
 * so restartTimer begins a fresh full countdown. The toolbar done item and the keyboard's
 * done/next action both submit the code through sendCode.
 */
package ru.evdedor.dating.ui.fragments

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.beeline.oneplusone.client.R

import java.util.concurrent.TimeUnit

import org.apache.commons.lang3.StringUtils
import org.joda.time.Duration
import org.joda.time.format.DateTimeFormat

import ru.evdedor.dating.ui.fragments.base.BaseToolbarFragment
import ru.evdedor.dating.utils.ObserverAdapter

import rx.android.schedulers.AndroidSchedulers

abstract class EnterCodeFragment : BaseToolbarFragment() {

    override val actionBarTitle : String by lazy { getString(R.string.fragment_authorize_activation_code) }

    companion object {
        val EXTRA_MSISDN = "extra_msisdn"
        val TIME_INTERVAL_IN_SECONDS = 180L
        /**
         * Length of each countdown (180 seconds) and the value mTimeInterval is reset to.
         */
        val TIME_INTERVAL = Duration.standardSeconds(TIME_INTERVAL_IN_SECONDS)
        val ONE_SECOND = Duration.standardSeconds(1)
        /**
         * Prints a millisecond count as minutes and zero-padded seconds, so 179000 ms prints
         * "2:59"; the UTC zone keeps the local offset from shifting the value, which is treated as
         * an instant.
         */
        val FORMATTER by lazy { DateTimeFormat.forPattern("m:ss").withZoneUTC() }
    }

    /**
     * Read lazily from the fragment arguments; the !! throws if the fragment was created without
     * arguments.
     */
    val mMsisdn : String by lazy { arguments!!.getString(EXTRA_MSISDN) }

    @BindView(R.id.activation_code_resend)
    lateinit var activationCodeResendView : View

    @BindView(R.id.activation_code)
    lateinit var activationCodeView : EditText

    @BindView(R.id.activation_time)
    lateinit var activationTime : TextView

    /**
     * Remaining countdown time, decremented by startTimer's stream and reset by restartTimer.
     */
    private var mTimeInterval = TIME_INTERVAL

    @OnClick(R.id.activation_code_resend)
    fun activationCodeResendClick() {
        resendCodeAgain()
    }

    abstract fun onCodeEnteredByUser(code : String)

    abstract fun resendCodeAgain()

    override fun onCreateView(
            inflater : LayoutInflater,
            container : ViewGroup?,
            savedInstanceState : Bundle?
    ) : View? = inflater.inflate(R.layout.fragment_authorize_enter_code, container, false)

    override fun onViewCreated(view : View, savedInstanceState : Bundle?) {
        val unbinder = ButterKnife.bind(this, view)
        bind(unbinder)
        activationCodeView.setOnEditorActionListener(mEditorActionListener)
        startTimer()
    }

    override fun onActivityCreated(savedInstanceState : Bundle?) {
        super.onActivityCreated(savedInstanceState)
        actionBar?.setHomeAsUpIndicator(R.drawable.ic_menu_cropp_close_selector)
    }

    override fun onCreateOptionsMenu(menu : Menu?, inflater : MenuInflater?) {
        inflater?.inflate(R.menu.menu_done, menu)
    }

    /**
     * The done item is consumed here; for any other item the when yields false, and only then does
     * || evaluate the superclass call.
     */
    override fun onOptionsItemSelected(item : MenuItem) : Boolean {
        return when (item.itemId) {
            R.id.action_done -> {
                sendCode()
                true
            }
            else -> false
        } || super.onOptionsItemSelected(item)
    }

    private val mEditorActionListener = object : TextView.OnEditorActionListener {
        override fun onEditorAction(v : TextView?, actionId : Int, event : KeyEvent?) : Boolean {
            when (actionId) {
                EditorInfo.IME_ACTION_DONE, EditorInfo.IME_ACTION_NEXT -> sendCode()
            }
            // Returning true consumes every editor action, not just done and next.
            return true
        }
    }

    private fun sendCode() {
        val code = activationCodeView.text.toString()
        // Whitespace-only input counts as blank, so nothing is sent.
        if (!StringUtils.isBlank(code)) {
            onCodeEnteredByUser(code)
        }
    }

    /**
     * Resets the remaining time to the full 180 seconds before subscribing, because the countdown
     * otherwise continues from the last value.
     */
    fun restartTimer() {
        mTimeInterval = TIME_INTERVAL
        startTimer()
    }

    private fun startTimer() {
        // The subscription is added to mSubscription, so it is held together with the fragment's
        // other subscriptions.
        mSubscription.add(
                rx.Observable.interval(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                        // Count down one second per tick until the interval runs out
                        .takeWhile {
                            // Decrementing inside the predicate makes each tick both advance and
                            // test the countdown. From 180 s, the first tick leaves 179 s and
                            // emits, and the 179th leaves 1 s. The 180th reaches 0, and the stream
                            // completes.
                            mTimeInterval -= ONE_SECOND
                            mTimeInterval.millis > 0L
                        }
                        .doOnSubscribe {
                            // Runs at subscription, before any tick, so the full time ("3:00")
                            // shows at once and resend stays disabled during the countdown.
                            activationCodeResendView.isEnabled = false
                            activationTime.text = FORMATTER.print(mTimeInterval.millis)
                        }
                        .doOnCompleted {
                            // Completion arrives only when the takeWhile predicate fails, that is,
                            // when the time is used up.
                            activationCodeResendView.isEnabled = true
                            activationTime.text = null
                        }
                        .subscribe(object : ObserverAdapter<Long>() {
                            override fun onNext(result : Long) {
                                // Shows the value that takeWhile has already decremented for this
                                // tick, so the first tick shows "2:59".
                                activationTime.text = FORMATTER.print(mTimeInterval.millis)
                            }
                        })
        )
    }
}
