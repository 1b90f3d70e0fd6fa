/*
 * Lets the user type a six-digit login code for a phone number passed in through create or
 * setMsisdn, and exchanges that code for an access token. The code is sent when the masked field
 * reports completion or on the keyboard's next/done action; sendCode checks the length, calls
 * getAuthLogin, stores the token and opens the splash screen. A one-second countdown started in
 * onViewCreated keeps the resend link disabled until the interval runs out. After that,
 * resendCodeAgain requests a fresh code and restartTimer begins a new countdown. The requests and
 * the timer are all added to mSubscription, and failures go through onLoadFailed.
 */
package ru.evdedor.dating.ui.fragments

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.beeline.oneplusone.client.R

import java.util.concurrent.TimeUnit

import ru.evdedor.dating.analytics.Event
import ru.evdedor.dating.api.responses.Response
import ru.evdedor.dating.api.responses.TokenResponse
import ru.evdedor.dating.loaders.result.LoaderResult
import ru.evdedor.dating.ui.activities.ConnectEnterMsisdnActivity
import ru.evdedor.dating.ui.activities.SplashActivity
import ru.evdedor.dating.ui.fragments.base.BaseErrorFragment
import ru.evdedor.dating.utils.ObserverAdapter
import ru.evdedor.dating.utils.Utils
import ru.evdedor.dating.widget.MaskedEditText

import rx.Observable
import rx.android.schedulers.AndroidSchedulers

/**
 * Fragment responsible for user to enter login code.
 */
class ConnectEnterCodeFragment : BaseErrorFragment() {

    /**
     * Must be set before the user sends a code, because sendCode dereferences it with !!;
     * resendCodeAgain returns early instead when it is null.
     */
    private var msisdn: String? = null // Phone number

    fun setMsisdn(msisdn: String?) {
        this.msisdn = msisdn
    }

    /**
     * Length the raw input must have before sendCode makes a request; it is also the threshold
     * given to the field's OnCompletedListener.
     */
    private val CODE_LENGTH = 6

    @BindView(R.id.activation_code_resend)
    lateinit var activationCodeResendView: TextView

    /**
     * Remaining countdown time; each timer tick subtracts EnterCodeFragment.ONE_SECOND, and
     * restartTimer resets it to the full interval.
     */
    private var mTimeInterval = EnterCodeFragment.TIME_INTERVAL

    private val mEditorActionListener = object : TextView.OnEditorActionListener {
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            when (actionId) {
                EditorInfo.IME_ACTION_NEXT, EditorInfo.IME_ACTION_DONE -> sendCode()
            }
            // Returning true consumes every editor action, including ones other than next and
            // done, so the keyboard's default handling never runs.
            return true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_connect_enter_code, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        ButterKnife.bind(this, view)

        val codeEditText = view.findViewById<MaskedEditText>(R.id.connect_code_number)
        // Sends the code as soon as CODE_LENGTH characters are entered, so the user does not need
        // to press a key; sendCode still rechecks the length itself.
        codeEditText.addOnCompletedListener(object : MaskedEditText.OnCompletedListener(CODE_LENGTH) {
            override fun onComplete() {
                sendCode()
            }
        })
        codeEditText.setOnEditorActionListener(mEditorActionListener)
        codeEditText.post(object : Runnable {
            override fun run() {
                codeEditText.requestFocus()
            }

        })

        // The countdown starts with the view, so the resend link is disabled from the moment the
        // screen appears.
        startTimer()
    }

    @Suppress("NON_PUBLIC_CALL_FROM_PUBLIC_INLINE")
    private fun sendCode() {
        // Get text
        val codeView = view?.findViewById<MaskedEditText>(R.id.connect_code_number) ?: return
        val code = codeView.rawText
        // Input of any other length is ignored without a message; for example, 5 characters makes
        // no request.
        if (code.length == CODE_LENGTH) {
            // Hide keyboard
            // @formatter:off
            Utils.hideKeyboard(context, codeView.windowToken)
            // @formatter:on

            // Make request
            mSubscription.add(newApi.getAuthLogin(msisdn!!, code)
                    .doOnSubscribe(showWaitingProgressDialog)
                    .doOnUnsubscribe(dismissProgressDialog)
                    .subscribe(object : ObserverAdapter<TokenResponse>() {
                        override fun onNext(result: TokenResponse) {
                            // LoaderResult.getResult classifies the response. OK stores the token
                            // in authPrefs before SplashActivity starts, FAILED goes to this
                            // class's onLoadFailed override, and every other result is ignored.
                            val loaderResult = LoaderResult.getResult(result)
                            when (loaderResult) {
                                LoaderResult.OK -> {
                                    authPrefs.accessToken = result.token
                                    SplashActivity.start(activity)
                                }
                                LoaderResult.FAILED -> this@ConnectEnterCodeFragment.onLoadFailed(loaderResult, false, false)
                                // Do nothing
                                else -> {
                                }
                            }
                        }
                    }))
        }
    }

    private fun resendCodeAgain() {
        val msisdn = msisdn ?: return
        // The waiting dialog appears on subscribe and is dismissed on unsubscribe, which happens
        // after success, after an error, or when mSubscription is cleared.
        mSubscription.add(newApi.getAuthCode(msisdn)
                .doOnSubscribe(showWaitingProgressDialog)
                .doOnUnsubscribe(dismissProgressDialog)
                .subscribe(object : ObserverAdapter<Response>() {
                    override fun onNext(result: Response) {
                        val loaderResult = LoaderResult.getResult(result)
                        when (loaderResult) {
                            // Only a successful resend restarts the countdown; after a failure the
                            // resend link stays enabled, so the user can try again.
                            LoaderResult.OK -> this@ConnectEnterCodeFragment.restartTimer()
                            LoaderResult.FAILED -> this@ConnectEnterCodeFragment.onLoadFailed(loaderResult, false, false)
                        // Do nothing
                            else -> {
                            }
                        }
                    }
                }))
    }

    @OnClick(R.id.enter_other_msisdn) internal fun enterOtherMsisdn(v: View) = ConnectEnterMsisdnActivity.start(activity)

    override fun onLoadFailed(result: LoaderResult, exitOnBackClick: Boolean, closeLastFragment: Boolean) {
        // Only one case is handled here: response code 0 whose first error has code 300. It logs
        // VIEW_ERROR_ACTIVATION_CODE and shows the error fragment with that error's details, or
        // with the auth-failed string when the details are null. Anything else, including an empty
        // error list, goes to the base implementation.
        when (result.response.code) {
            0 -> {
                if (result.response.errors.firstOrNull()?.code == 300) {
                    analyticsManager.logEvent(Event.VIEW_ERROR_ACTIVATION_CODE)
                    proceedToErrorDefaultFragment(result.response.errors.firstOrNull()?.details?.toString() ?:
                            getString(R.string.dialog_error_auth_failed), exitOnBackClick, closeLastFragment, false)
                } else super.onLoadFailed(result, exitOnBackClick, closeLastFragment)
            }
            else -> super.onLoadFailed(result, exitOnBackClick, closeLastFragment)
        }
    }

    @OnClick(R.id.activation_code_resend) fun activationCodeResendClick() = resendCodeAgain()

    fun restartTimer() {
        // Resets the remaining time to the full interval and subscribes a new countdown.
        mTimeInterval = EnterCodeFragment.TIME_INTERVAL
        startTimer()
    }

    private fun startTimer() {
        // Ticks every second on the main thread. takeWhile decrements before it checks, so with 3
        // s left, tick 1 shows 2 s, tick 2 shows 1 s, and tick 3 drops the time to 0 and completes
        // the stream without showing it.
        mSubscription.add(Observable.interval(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .takeWhile { one ->
                    mTimeInterval = mTimeInterval.minus(EnterCodeFragment.ONE_SECOND)
                    mTimeInterval.millis > 0
                }.doOnSubscribe {
                    with(activationCodeResendView) {
                        isEnabled = false
                        val time = EnterCodeFragment.FORMATTER.print(mTimeInterval.millis)
                        text = this@ConnectEnterCodeFragment.resources.getString(R.string.connect_enter_code_resend, time)
                    }
                }.doOnCompleted {
                    // On completion the link is enabled again and shows the text without a time.
                    with(activationCodeResendView) {
                        isEnabled = true
                        text = this@ConnectEnterCodeFragment.resources.getString(R.string.connect_enter_code_resend_empty)
                    }
                }.subscribe(object : ObserverAdapter<Long>() {
                    override fun onNext(result: Long) {
                        with(activationCodeResendView) {
                            val time = EnterCodeFragment.FORMATTER.print(mTimeInterval.millis)
                            text = this@ConnectEnterCodeFragment.resources.getString(R.string.connect_enter_code_resend, time)
                        }
                    }
                }))
    }

    companion object {
        /**
         * Builds a fragment with the phone number already set, ready for sendCode and
         * resendCodeAgain.
         */
        fun create(msisdn: String?): ConnectEnterCodeFragment {
            return ConnectEnterCodeFragment().apply {
                setMsisdn(msisdn)
            }
        }
    }
}
