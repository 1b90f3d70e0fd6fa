/*
 * Collects the user's phone number, requests a login code for it and, on success, opens the code
 * entry screen with that number. The field is prefilled from msisdn. sendCodeByMsisdn runs when
 * the masked input reports completion or on the keyboard's next/done action; it strips separators,
 * checks the digit count, calls getAuthCode and sends failures to onLoadFailed. A terms-of-use
 * span in the sign-in notice opens the terms screen when the device is online and shows a Snackbar
 * otherwise.
 */
package ru.evdedor.dating.ui.fragments

import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.telephony.PhoneNumberUtils
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import com.beeline.oneplusone.client.R

import ru.evdedor.dating.api.responses.Response
import ru.evdedor.dating.loaders.result.LoaderResult
import ru.evdedor.dating.ui.activities.ConnectEnterCodeActivity
import ru.evdedor.dating.ui.activities.TermsOfUseActivity
import ru.evdedor.dating.ui.fragments.base.BaseErrorFragment
import ru.evdedor.dating.utils.AuthorizeUtils
import ru.evdedor.dating.utils.ConnectUtils
import ru.evdedor.dating.utils.ObserverAdapter
import ru.evdedor.dating.utils.Utils
import ru.evdedor.dating.widget.MaskedEditText

/**
 * Fragment responsible for invitation for user to enter their phone number.
 */
class ConnectEnterMsisdnFragment : BaseErrorFragment() {

    /**
     * Number of raw characters required before a request is made; the masked length below also
     * counts the mask's extra characters and serves as the completion threshold.
     */
    private val mPhoneNumberLength = 10
    private val mPhoneNumberLengthMasked = 13

    @BindView(R.id.terms_of_use) lateinit var signInCondition: TextView
    @BindView(R.id.connect_phone_number) lateinit var phoneNumberView: MaskedEditText

    /**
     * Prefilled into the field when the view is created, then overwritten on each send attempt
     * with the stripped input, and passed on to the code screen.
     */
    var msisdn: String? = null // Phone number

    private val mEditorActionListener = object : TextView.OnEditorActionListener {
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            when (actionId) {
                EditorInfo.IME_ACTION_NEXT, EditorInfo.IME_ACTION_DONE -> sendCodeByMsisdn()
            }
            // Returning true consumes every editor action, so the keyboard's own handling never
            // runs.
            return true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_connect_enter_msisdn, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        ButterKnife.bind(this, view)

        // Set phone number
        phoneNumberView.setText(msisdn)
        phoneNumberView.setOnEditorActionListener(mEditorActionListener)
        // Completion fires at the masked length, and sendCodeByMsisdn then rechecks the length of
        // the stripped text.
        phoneNumberView.addOnCompletedListener(object : MaskedEditText.OnCompletedListener(mPhoneNumberLengthMasked) {
            override fun onComplete() {
                sendCodeByMsisdn()
            }
        })
        phoneNumberView.post(object : Runnable {
            override fun run() {
                phoneNumberView.requestFocus()
            }

        })

        // The span is a property initialised at construction, so it is ready here;
        // LinkMovementMethod makes it respond to taps, and the transparent highlight hides the tap
        // background.
        signInCondition.text = AuthorizeUtils.getSignInCondition(context!!, mClickableSpanTermsOfUse, null)
        signInCondition.movementMethod = LinkMovementMethod.getInstance()
        signInCondition.highlightColor = Color.TRANSPARENT
    }

    @Suppress("NON_PUBLIC_CALL_FROM_PUBLIC_INLINE")
    private fun sendCodeByMsisdn() {
        // Get text
        msisdn = PhoneNumberUtils.stripSeparators(phoneNumberView.rawText)

        // Any other length makes no request; for example, 9 digits does nothing and the user keeps
        // typing.
        if (msisdn?.length == mPhoneNumberLength) {
            // Hide keyboard
            // @formatter:off
            Utils.hideKeyboard(context, phoneNumberView.windowToken)
            // @formatter:on

            // Make request
            mSubscription.add(newApi.getAuthCode(msisdn!!)
                    .doOnSubscribe(showWaitingProgressDialog)
                    .doOnUnsubscribe(dismissProgressDialog)
                    .subscribe(object : ObserverAdapter<Response>() {
                        override fun onNext(result: Response) {
                            val loaderResult = LoaderResult.getResult(result)
                            when (loaderResult) {
                                // OK opens the code screen with msisdn, FAILED goes through the
                                // error handling, and other results are ignored.
                                LoaderResult.OK -> ConnectEnterCodeActivity.start(activity, msisdn)
                                LoaderResult.FAILED -> this@ConnectEnterMsisdnFragment.onLoadFailed(loaderResult, false, false)
                            // Do nothing
                                else -> {
                                }
                            }
                        }
                    }))
        }
    }

    private val mClickableSpanTermsOfUse = object : ClickableSpan() {
        override fun onClick(widget: View?) {
            // Connectivity is checked at tap time; when offline, a long Snackbar is shown on the
            // fragment's root view, but only if that view still exists.
            if (ConnectUtils.isOnline(context)) {
                TermsOfUseActivity.start(activity)
            } else {
                view?.let { Snackbar.make(it, getString(R.string.alert_no_internet_connection), Snackbar.LENGTH_LONG).show() }
            }
        }

        // Draws the link text in link_color with no underline.
        override fun updateDrawState(ds: TextPaint?) {
            super.updateDrawState(ds)
            ds?.color = context!!.resources.getColor(R.color.link_color)
            ds?.isUnderlineText = false
        }
    }

    companion object {
        /**
         * Builds the fragment with the number that will be prefilled into the field.
         */
        fun create(msisdn: String?): ConnectEnterMsisdnFragment {
            return ConnectEnterMsisdnFragment().apply {
                this.msisdn = msisdn
            }
        }
    }
}
