package ru.evdedor.dating.ui.fragments.base

import android.content.Context

import ru.evdedor.dating.ui.activities.base.BaseStackActivity

/**
 * Base functionality of stack fragments
 */
abstract class BaseStackFragment : BaseDialogFragment() {
    /**
     * Set from the host in onAttach; null when the host is not a BaseStackActivity or after
     * detach.
     */
    var baseStackActivity: BaseStackActivity? = null
        private set

    override fun onAttach(context: Context) {
        super.onAttach(context)
        baseStackActivity = activity as? BaseStackActivity
    }

    override fun onDetach() {
        this.baseStackActivity = null
        super.onDetach()
    }
}
