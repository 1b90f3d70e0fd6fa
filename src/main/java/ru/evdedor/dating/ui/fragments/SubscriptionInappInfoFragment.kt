/*
 * Shows the in-app premium description and, when subscriptionPrefs holds a tariff with an INAPP
 * cost, a price and agreement line. The links in that line stay clickable but are drawn without
 * underlines. The toolbar title comes from a string resource.
 */
package ru.evdedor.dating.ui.fragments

import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.UnderlineSpan
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import com.beeline.oneplusone.client.R

import ru.evdedor.dating.api.body.PaymentType
import ru.evdedor.dating.ui.fragments.base.BaseFragment
import ru.evdedor.dating.ui.fragments.base.BaseToolbarFragment

class SubscriptionInappInfoFragment : BaseToolbarFragment() {

    /**
     * Lazy, so getString runs on first read, when the fragment is attached, and not at
     * construction time.
     */
    override val actionBarTitle: String by lazy {  getString(R.string.activity_premium_info_title) }

    @BindView(R.id.agreement_text_price) lateinit var priceText: TextView
    @BindView(R.id.subscription_info) lateinit var subscriptionInfo: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
            = inflater.inflate(R.layout.fragment_premium_access_info_inapp, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val unbinder = ButterKnife.bind(this, view)
        bind(unbinder)
        subscriptionInfo.text = Html.fromHtml(getString(R.string.activity_premium_info_text)) as Spannable
        initAgreements()
    }

    private fun initAgreements() {
        // With no stored tariff or no INAPP cost, priceText is left as the layout defines it.
        val tariff = subscriptionPrefs.getTariff()
        if (tariff != null) {
            val costInSettings = subscriptionPrefs.getPayment(PaymentType.INAPP, tariff)?.cost_in_settings
            if (costInSettings != null) {
                priceText.visibility = View.VISIBLE
                // The cost is formatted into the resource string before the HTML is parsed. The
                // cast to Spannable lets setSpan add spans to the parsed text below.
                val text = Html.fromHtml(getString(R.string.activity_premium_info_text_price, costInSettings)) as Spannable
                // Cover each link with a span that removes its underline
                val urlSpans = text.getSpans(0, text.length, URLSpan::class.java)
                for (span in urlSpans) {
                    val newUrlSpan = object : UnderlineSpan() {
                        override fun updateDrawState(tp: TextPaint) {
                            tp.isUnderlineText = false
                        }
                    }
                    // The original URLSpan is kept, so the link still opens. The new span covers
                    // the same start and end.
                    text.setSpan(newUrlSpan, text.getSpanStart(span), text.getSpanEnd(span), 0)
                }
                priceText.apply {
                    setText(text)
                    // Without LinkMovementMethod, the URLSpans would not respond to taps.
                    movementMethod = LinkMovementMethod.getInstance()
                }
            }
        }
    }

    companion object {

        fun create(): BaseFragment {
            return SubscriptionInappInfoFragment()
        }
    }
}
