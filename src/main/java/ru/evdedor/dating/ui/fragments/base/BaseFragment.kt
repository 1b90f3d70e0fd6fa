/*
 * Base for the app's fragments. It exposes app-wide APIs, prefs and helpers, each read lazily from
 * the application component on first access. It also owns a CompositeSubscription that is cleared
 * when the view is destroyed, and a ButterKnife unbinder that is released on detach. ratedCount
 * lives in the companion object, so every fragment instance reads and changes the same counter.
 */
package ru.evdedor.dating.ui.fragments.base

import android.support.v4.app.Fragment
import android.util.Log

import butterknife.Unbinder

import ru.evdedor.dating.MtsZnakomstvaApp
import ru.evdedor.dating.analytics.AnalyticsManager
import ru.evdedor.dating.api.ConversationApi
import ru.evdedor.dating.api.NewApi
import ru.evdedor.dating.chat.ChatClient
import ru.evdedor.dating.di.ApplicationComponent
import ru.evdedor.dating.location.LocationPublisher
import ru.evdedor.dating.prefs.AuthPrefs
import ru.evdedor.dating.prefs.LoginPrefs
import ru.evdedor.dating.prefs.RatePrefs
import ru.evdedor.dating.prefs.SettingsAppPrefs
import ru.evdedor.dating.prefs.SettingsSearchPrefs
import ru.evdedor.dating.prefs.SubscriptionPrefs
import ru.evdedor.dating.prefs.TutorialPrefs
import ru.evdedor.dating.utils.PhotoHelper

import rx.subscriptions.CompositeSubscription

abstract class BaseFragment : Fragment() {
    private val TAG = BaseFragment::class.java.name
    /**
     * EMPTY lets the unbind call in onDetach do nothing when bind was never called.
     */
    private var mUnbinder: Unbinder = Unbinder.EMPTY
    @JvmField
    val mSubscription = CompositeSubscription()

    val newApi: NewApi by lazy { applicationComponent.newApi }
    protected val ratePrefs: RatePrefs by lazy { applicationComponent.ratePrefs }
    val analyticsManager: AnalyticsManager by lazy { applicationComponent.analyticsManager }
    val loginPrefs: LoginPrefs by lazy { applicationComponent.loginPrefs }
    val authPrefs: AuthPrefs by lazy { applicationComponent.authPrefs }
    val subscriptionPrefs: SubscriptionPrefs by lazy { applicationComponent.subscriptionPrefs }
    protected val settingsSearchPrefs: SettingsSearchPrefs by lazy { applicationComponent.settingsSearchPrefs }
    protected val settingsAppPrefs: SettingsAppPrefs by lazy { applicationComponent.settingsAppPrefs }
    protected val photoHelper: PhotoHelper by lazy { applicationComponent.photoHelper }
    protected val chatClient: ChatClient by lazy { applicationComponent.chatClient }
    val conversationApi: ConversationApi by lazy { applicationComponent.conversationApi }
    val tutorialPrefs: TutorialPrefs by lazy { applicationComponent.tutorialPrefs }
    val locationPublisher: LocationPublisher by lazy { applicationComponent.locationPublisher }
    /**
     * Declared last but still usable by the delegates above, because their lambdas only run on
     * first access, after construction has finished.
     */
    private val applicationComponent: ApplicationComponent by lazy { MtsZnakomstvaApp.applicationComponent }

    /**
     * Subclasses pass in the result of their ButterKnife bind so that onDetach can release it.
     */
    protected fun bind(unbinder: Unbinder) {
        this.mUnbinder = unbinder
    }

    override fun onDestroyView() {
        Log.d(TAG, "onDestroy")
        // clear unsubscribes everything but leaves the composite open, so a view created later can
        // add to it again.
        mSubscription.clear()
        super.onDestroyView()
    }

    override fun onDetach() {
        Log.d(TAG, "onDetach")
        super.onDetach()
        Log.d(TAG, "unBind")
        // Runs after super.onDetach, which is after onDestroyView, so bound views are released
        // last.
        mUnbinder.unbind()
    }

    protected fun initRatedCount() {
        // Resets the shared count. For example, after this call, three calls to increaseRatedCount
        // leave it at 3 for every fragment.
        ratedCount = 0
    }

    protected fun increaseRatedCount() {
        ratedCount++
    }

    companion object {
        @JvmStatic
        protected var ratedCount: Int = 0
            /**
             * Only initRatedCount and increaseRatedCount can change the value.
             */
            private set
    }
}
