/*
 * Base for the dialog fragments: it gives them lazily resolved login preferences and analytics
 * from the application component, and a titleless dialog style.
 */
package ru.evdedor.dating.ui.fragments.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import com.beeline.oneplusone.client.R
import ru.evdedor.dating.MtsZnakomstvaApp
import ru.evdedor.dating.analytics.AnalyticsManager
import ru.evdedor.dating.di.ApplicationComponent
import ru.evdedor.dating.prefs.LoginPrefs

abstract class BaseDialogFragment : DialogFragment() {

    /**
     * Resolved on first access, so nothing is fetched until a subclass uses the preferences or
     * analytics.
     */
    private val applicationComponent: ApplicationComponent by lazy { MtsZnakomstvaApp.applicationComponent }

    protected val loginPrefs: LoginPrefs by lazy { applicationComponent.loginPrefs }
    protected val analyticsManager: AnalyticsManager by lazy { applicationComponent.analyticsManager }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate so the style applies before the dialog is built.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_Theme)
    }
}
