/*
 * Non-cancelable tutorial dialog with two buttons. Each button logs its own analytics event and
 * closes the dialog, and only the create button also notifies the optional callback.
 */
package ru.evdedor.dating.ui.fragments.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import butterknife.ButterKnife
import butterknife.OnClick
import com.beeline.oneplusone.client.R

class FirstDiscussionDialogFragment : BaseDialogFragment() {

    var firstDiscussionDialogFragmentCallback: FirstDiscussionDialogFragmentCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back presses and outside taps don't close it, so the user must tap one of the two
        // buttons.
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_fragment_first_discussion, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Binding wires the two @OnClick handlers below.
        ButterKnife.bind(this, view)
    }

    @OnClick(R.id.first_discussion_view)
    fun onFirstDiscussionViewClick() {
        analyticsManager.logTapOnViewConversationOnGeoTutorial()
        dismiss()
    }

    @OnClick(R.id.first_discussion_create)
    fun onFirstDiscussionCreateClick() {
        analyticsManager.logTapOnCreateFirstConversationOnGeoTutorial()
        dismiss()
        // Called after dismiss, so the callback runs with the dialog already closing. Nothing
        // happens if no callback is set.
        firstDiscussionDialogFragmentCallback?.onCreateClick()
    }

    companion object {
        fun create(): FirstDiscussionDialogFragment {
            return FirstDiscussionDialogFragment()
        }
    }

    interface FirstDiscussionDialogFragmentCallback {
        fun onCreateClick()
    }
}
