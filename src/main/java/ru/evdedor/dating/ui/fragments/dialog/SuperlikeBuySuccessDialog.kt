/*
 * Confirms a super-like purchase and names the bought quantity through tariff.countTextRes in a
 * formatted string. create supplies the tariff and an optional callback. onViewCreated fills in
 * the text, and onDestroy runs the callback however the dialog goes away.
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
import ru.evdedor.dating.ui.fragments.Tariff
import rx.functions.Action0

class SuperlikeBuySuccessDialog : MainDialogFragment() {

    /**
     * When this is null, onDestroy does nothing beyond the usual teardown.
     */
    var onOkClick: Action0? = null
    lateinit var tariff: Tariff
    @BindView(R.id.text)
    lateinit var text: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_fragment_superlike_buy_success, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        ButterKnife.bind(this, view)

        // tariff is lateinit and set only by create; a dialog recreated by the system has none
        // and is closed.
        if (!::tariff.isInitialized) {
            dismissAllowingStateLoss()
            return
        }
        // The tariff's count string is passed as the format argument of
        // dialog_buy_superlike_title.
        text.text = getString(R.string.dialog_buy_superlike_title, getString(tariff.countTextRes))
    }

    @OnClick(R.id.next_button)
    fun onNextClick() {
        dismissAllowingStateLoss()
    }

    override fun onDestroy() {
        // This runs on every destroy, not only after the next button, so the callback also fires
        // when the dialog is closed another way.
        onOkClick?.call()
        super.onDestroy()
    }

    companion object {
        fun create(tariff: Tariff, onOkClick: Action0?): MainDialogFragment {
            val dialog = SuperlikeBuySuccessDialog()
            dialog.tariff = tariff
            dialog.onOkClick = onOkClick
            return dialog
        }
    }
}
