/*
 * Shows a set of tariff options, each with an info text, a price text and a clickable background,
 * and keeps track of which one is picked. The constructors inflate the layout only in the editor
 * preview. At runtime the caller must call initSuperLike or initSubscription, which inflate the
 * layout, preset the first tariff of their group and pass on to initTariffButton. Each pass of
 * initTariffButton fills the texts from stored payment data, highlights the tariff whose
 * internalId matches, and attaches click listeners that run the same pass again for the tapped
 * tariff.
 */
package ru.evdedor.dating.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.beeline.oneplusone.client.R
import ru.evdedor.dating.MtsZnakomstvaApp
import ru.evdedor.dating.api.body.PaymentType
import ru.evdedor.dating.di.ApplicationComponent
import ru.evdedor.dating.ui.fragments.Tariff

class TariffView : FrameLayout {
    /**
     * Lazy, so the application component is first read in initTariffButton and never by the
     * constructors.
     */
    private val applicationComponent: ApplicationComponent by lazy { MtsZnakomstvaApp.applicationComponent }
    /**
     * Reading this before initSuperLike or initSubscription has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var selectedTariff: Tariff
        private set

    constructor(context: Context) : super(context) {
        // Inflates only for the layout preview. At runtime the child views exist only after an
        // init method has inflated them.
        if (isInEditMode) {
            LayoutInflater.from(context)
                .inflate(R.layout.tariff_view, this)
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        if (isInEditMode) {
            LayoutInflater.from(context)
                .inflate(R.layout.tariff_view, this)
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        if (isInEditMode) {
            LayoutInflater.from(context)
                .inflate(R.layout.tariff_view, this)
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int, defStyleRes: Int) : super(context, attrs, defStyle, defStyleRes) {
        if (isInEditMode) {
            LayoutInflater.from(context)
                .inflate(R.layout.tariff_view, this)
        }
    }

    fun initSuperLike(paymentType: PaymentType) {
        selectedTariff = Tariff.superLikeTariff1
        LayoutInflater.from(context)
            .inflate(R.layout.tariff_view, this)
        // Passing the first tariff's id highlights it. The loop sets selectedTariff again when
        // that tariff is in the list.
        initTariffButton(Tariff.superLikeTariff1.internalId, Tariff.getSuperLikeTariffs(), paymentType)
    }

    fun initSubscription(paymentType: PaymentType) {
        selectedTariff = Tariff.subscriptionTariff1
        LayoutInflater.from(context)
            .inflate(R.layout.tariff_view, this)
        initTariffButton(Tariff.subscriptionTariff1.internalId, Tariff.getSubscriptionTariffs(), paymentType)
    }

    /**
     * For example, if the tapped tariff is the second of three, the second gets level 1 and
     * selected texts, and the other two get level 0. A null payment leaves both texts empty.
     */
    internal fun initTariffButton(internalId: String, tariffs: List<Tariff>, paymentType: PaymentType) {
        for (tariff in tariffs) {
            val payment = applicationComponent.subscriptionPrefs.getPayment(paymentType, tariff)
            val info = findViewById<TextView>(tariff.text1Res)
            val price = findViewById<TextView>(tariff.text2Res)
            info.text = payment?.info
            price.text = payment?.cost
            if (tariff.internalId == internalId) {
                // Background level 1 marks the chosen tariff. How it looks depends on the drawable
                // set in the layout.
                findViewById<View>(tariff.backRes)
                    ?.background
                    ?.level = 1
                info.isSelected = true
                price.isSelected = true
                selectedTariff = tariff
            } else {
                findViewById<View>(tariff.backRes)
                    ?.background
                    ?.level = 0
                info.isSelected = false
                price.isSelected = false
            }

            // Each pass replaces the previous listener. A tap reruns the pass over the same list
            // and paymentType with the tapped id.
            findViewById<View>(tariff.backRes)
                ?.setOnClickListener { initTariffButton(tariff.internalId, tariffs, paymentType) }
        }
    }
}
