/*
 * Gives fragments one shared progress dialog and, while attached, the host activity as a
 * BaseDialogActivity. The Action0 fields wrap the dismiss and wait methods so they can be passed
 * anywhere an rx Action0 is expected. mProgressDialog holds at most one dialog, and each show path
 * either keeps a visible one or replaces it.
 */
package ru.evdedor.dating.ui.fragments.base

import android.app.ProgressDialog
import android.content.Context

import com.beeline.oneplusone.client.R

import ru.evdedor.dating.ui.activities.base.BaseDialogActivity

import rx.functions.Action0

abstract class BaseDialogFragment : BaseFragment() {
    var baseDialogActivity: BaseDialogActivity? = null
        private set
    private var mProgressDialog: ProgressDialog? = null

    @JvmField
    val dismissProgressDialog: Action0 = Action0 { this.dismissProgressDialog() }

    @JvmField
    val showWaitingProgressDialog: Action0 = Action0 { this.showWaitProgressDialog() }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The safe cast gives null when the host is some other activity type, so callers must
        // null-check.
        baseDialogActivity = activity as? BaseDialogActivity
    }

    override fun onDetach() {
        baseDialogActivity = null
        super.onDetach()
    }

    fun showLoadingProgressDialog() {
        // Returning early keeps the visible dialog instead of stacking a second one on top of it.
        if (mProgressDialog != null && mProgressDialog!!.isShowing) return
        dismissProgressDialog()
        mProgressDialog = ProgressDialog.show(context, "", getString(R.string.temp_loading), true)
    }

    fun showWaitProgressDialog(dismiss: Boolean = true) {
        // Returns without showing anything when the fragment is not attached.
        val ctx = context ?: return
        if (dismiss) {
            dismissProgressDialog()
            mProgressDialog = showWaitProgressDialog(ctx)
        } else {
            // With dismiss=false, a dialog that is still showing is reused as is.
            if (mProgressDialog == null || !mProgressDialog!!.isShowing) {
                mProgressDialog = showWaitProgressDialog(ctx)
            }
        }
    }

    fun dismissProgressDialog() {
        try {
            if (mProgressDialog != null) {
                // The reference is kept after dismissal, and isShowing then reads false, so the
                // next show call replaces it.
                mProgressDialog!!.dismiss()
            }
        } catch (e: Exception) {
            // dismissing may fail when the window is already gone; ignore
        }

    }

    companion object {

        private fun showWaitProgressDialog(context: Context): ProgressDialog {
            return ProgressDialog.show(context, null, context.getString(R.string.temp_wait), true)
        }
    }

}
