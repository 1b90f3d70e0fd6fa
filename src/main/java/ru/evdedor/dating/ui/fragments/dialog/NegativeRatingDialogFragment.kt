/*
 * Shows a non-cancelable negative-rating dialog and forwards its two buttons to a callback the
 * host sets after create(). Both the cancel button and a framework cancel reach onCancelClick, so
 * the host gets a single path for declining.
 */
package ru.evdedor.dating.ui.fragments.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import butterknife.ButterKnife
import butterknife.OnClick

import com.beeline.oneplusone.client.R

class NegativeRatingDialogFragment : BaseDialogFragment() {

    /**
     * Set by the host after create(); it is not saved with the fragment, so a recreated dialog
     * skips its clicks until the host sets it again.
     */
    var negativeRatingDialogCallback: NegativeRatingDialogCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_fragment_negative_rating, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        ButterKnife.bind(this, view)
    }

    @OnClick(R.id.cancel) fun onCancelClick() {
        negativeRatingDialogCallback?.onCancelClick()
    }

    @OnClick(R.id.done) fun onDoneClick() {
        negativeRatingDialogCallback?.onDoneClick()
    }

    override fun onCancel(dialog: DialogInterface?) {
        negativeRatingDialogCallback?.onCancelClick()
    }

    interface NegativeRatingDialogCallback {
        fun onCancelClick()

        fun onDoneClick()
    }

    companion object {

        fun create(): NegativeRatingDialogFragment {
            return NegativeRatingDialogFragment()
        }
    }


}
