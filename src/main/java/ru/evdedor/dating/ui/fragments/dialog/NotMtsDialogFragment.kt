/*
 * Shows a fixed layout with one next button that closes the dialog; it keeps no state and reports
 * nothing to a caller.
 */
package ru.evdedor.dating.ui.fragments.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import butterknife.ButterKnife
import butterknife.OnClick

import com.beeline.oneplusone.client.R

class NotMtsDialogFragment : BaseDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_fragment_nudity, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        ButterKnife.bind(this, view)
    }

    @OnClick(R.id.next_button)
    fun onNextClick() {
        // Allowing state loss lets the click close the dialog even after the host has saved its
        // state.
        dismissAllowingStateLoss()
    }

    companion object

}
