/*
 * Inflates the thanks layout, binds the done button through ButterKnife and closes the dialog when
 * that button is tapped.
 */
package ru.evdedor.dating.ui.fragments.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import butterknife.ButterKnife
import butterknife.OnClick

import com.beeline.oneplusone.client.R

/**
 * Last step of the rating prompt: thanks the user. Done only closes it.
 */
class CompleteStarsDialogFragment : BaseDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_fragment_complete_stars, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        ButterKnife.bind(this, view)
    }

    /**
     * Dismissing with state loss allowed still closes the dialog if the host has already saved its
     * state; that dismissal is then not restored with the host.
     */
    @OnClick(R.id.done) fun OnDoneClick() {
        dismissAllowingStateLoss()
    }

    companion object {

        fun create(): CompleteStarsDialogFragment {
            return CompleteStarsDialogFragment()
        }
    }
}
