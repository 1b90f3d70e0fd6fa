/*
 * Shows a message dialog whose text resource and completion action are given to create() as plain
 * fields rather than arguments. The text resource survives recreation through the saved instance
 * state, but onOkClick does not, so after a restore the action is null. onDismiss runs the action
 * on every dismissal, including the one from the next button.
 */
package ru.evdedor.dating.ui.fragments.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.beeline.oneplusone.client.R

import rx.functions.Action0

class SimCardIconDialog : MainDialogFragment() {

    @BindView(R.id.text)
    lateinit var text: TextView

    var textRes: Int? = null
    var onOkClick: Action0? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
        // Restores only when create() did not set a value, so a fresh instance keeps its own
        // resource.
        if (textRes == null && savedInstanceState != null && savedInstanceState.containsKey(KEY_TEXT_RES)) {
            textRes = savedInstanceState.getInt(KEY_TEXT_RES)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        textRes?.let { outState.putInt(KEY_TEXT_RES, it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_fragment_subscription_success, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        ButterKnife.bind(this, view)
        // Requires textRes from either create() or the saved state; a bare instance has neither.
        text.setText(textRes!!)
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        onOkClick?.call()
    }

    @OnClick(R.id.next_button)
    fun onNextClick() {
        dismissAllowingStateLoss()
    }

    companion object {
        private const val KEY_TEXT_RES = "text_res"

        fun create(textRes: Int, onOkClick: Action0?): MainDialogFragment {
            val fragment = SimCardIconDialog()
            fragment.textRes = textRes
            fragment.onOkClick = onOkClick
            return fragment
        }
    }
}
