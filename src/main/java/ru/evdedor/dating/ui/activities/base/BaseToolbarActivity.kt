/*
 * Gives subclasses a toolbar installed as the support action bar with an up arrow and no icon,
 * stretched to sit under the status bar, plus a helper that shows the incorrect-sex dialog and
 * leads to the profile editor. The toolbar field is read right after super.onCreate, so the layout
 * passed in must contain R.id.toolbar and be bound by then.
 */
package ru.evdedor.dating.ui.activities.base

import android.os.Bundle
import android.support.v7.widget.Toolbar

import butterknife.BindView

import com.beeline.oneplusone.client.R

import ru.evdedor.dating.ui.activities.SettingsProfileEditActivity
import ru.evdedor.dating.ui.fragments.dialog.IncorrectSexDialogFragment
import ru.evdedor.dating.utils.Utils

public abstract class BaseToolbarActivity : BaseErrorActivity() {

    @BindView(R.id.toolbar)
    public lateinit var toolbar: Toolbar

    override fun onCreate(savedInstanceState: Bundle?, contentViewId: Int) {
        super.onCreate(savedInstanceState, contentViewId)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setIcon(android.R.color.transparent)
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
        // Top padding pushes the toolbar content below the status bar, and the next line adds the
        // same amount to the height so the content keeps its room; for example, a fixed 56px
        // toolbar with a 24px status bar ends up 80px tall with 24px of top padding.
        toolbar.setPadding(0, Utils.getStatusBarHeight(this), 0, 0)
        toolbar.getLayoutParams().height += Utils.getStatusBarHeight(this)
    }

    /**
     * Reads the height after onCreate has enlarged it, so the value includes the status bar inset.
     */
    protected val toolbarHeight: Int
        get() = toolbar.getLayoutParams().height

    protected fun showIncorrectSexPopUp() {
        val dialogFragment = IncorrectSexDialogFragment.create(object : IncorrectSexDialogFragment.SimpleIncorrectSexListener() {
            override fun doChangeClick() {
                SettingsProfileEditActivity.start(this@BaseToolbarActivity)
            }
        })
        createDialog(dialogFragment)
    }

}
