/*
 * Shows a non-cancelable notice and records in the shared companion flag whether it was confirmed.
 * onCreate clears the flag and only the next button sets it again, so other code can read
 * isProcessed to tell whether a created notice is still unconfirmed.
 */
package ru.evdedor.dating.ui.fragments.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import butterknife.ButterKnife
import butterknife.OnClick

import com.beeline.oneplusone.client.R

class NudityDialogFragment : BaseDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = false
        // The flag belongs to the companion, so creating any new instance clears it for every
        // reader.
        isProcessed = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_fragment_nudity, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        ButterKnife.bind(this, view)
    }

    @OnClick(R.id.next_button)
    fun onNextClick() {
        isProcessed = true
        dismissAllowingStateLoss()
    }

    companion object {

        // false while a shown dialog has not been confirmed yet
        var isProcessed: Boolean = true
            @JvmStatic get
            private set

        @JvmStatic
        fun create(): BaseDialogFragment? {
            return NudityDialogFragment()
        }
    }
}
