/*
 * Shows a dialog that cannot be cancelled and tracks, in a process-wide flag on the companion
 * object, whether the user has moved past it. Creating the fragment clears the flag, and only the
 * next button sets it again before dismissing, so isProcessed() reads false while such a dialog is
 * pending.
 */
package ru.evdedor.dating.ui.fragments.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import butterknife.ButterKnife
import butterknife.OnClick

import com.beeline.oneplusone.client.R

class SpamDialogFragment : BaseDialogFragment() {
    companion object {
        /**
         * Starts true, so isProcessed() reports true until some instance has run onCreate.
         */
        private var isProcessed = true

        @JvmStatic
        fun create(): BaseDialogFragment {
            return SpamDialogFragment()
        }

        @JvmStatic
        fun isProcessed(): Boolean {
            return isProcessed
        }

        private fun setProcessed(processed: Boolean) {
            SpamDialogFragment.isProcessed = processed
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = false
        setProcessed(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_fragment_spam, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        ButterKnife.bind(this, view)
    }

    @OnClick(R.id.next_button)
    fun onNextClick() {
        setProcessed(true)
        dismissAllowingStateLoss()
    }
}
