/*
 * While attached, keeps the host as a BaseTabLayoutActivity together with its tabLayout. Once the
 * activity is created, it calls initPadding(true) on the host and makes the tabs visible. Both
 * references are cleared on detach before the parent's cleanup runs.
 */
package ru.evdedor.dating.ui.fragments.base

import android.content.Context
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.view.View

import ru.evdedor.dating.ui.activities.base.BaseTabLayoutActivity

abstract class BaseTabLayoutFragment : BaseToolbarFragment() {
    var baseTabLayoutActivity: BaseTabLayoutActivity? = null
        private set
    protected var tabLayout: TabLayout? = null
        private set

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.baseTabLayoutActivity = activity as? BaseTabLayoutActivity
        // Read once at attach; stays null when the host is another activity type.
        this.tabLayout = if (baseTabLayoutActivity != null) baseTabLayoutActivity!!.tabLayout else null
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (baseTabLayoutActivity != null) {
            // Runs in onActivityCreated, after the host's own creation has finished.
            baseTabLayoutActivity!!.initPadding(true)
        }
        if (tabLayout != null) {
            // Only makes the tabs visible; nothing here hides them again.
            tabLayout!!.visibility = View.VISIBLE
        }
    }

    override fun onDetach() {
        this.tabLayout = null
        this.baseTabLayoutActivity = null
        super.onDetach()
    }

}
