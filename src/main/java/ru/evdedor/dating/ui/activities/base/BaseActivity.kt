/*
 * Base class for the app's activities. It lazily fetches services and preferences from the
 * application component, holds an Rx subscription container, and wraps the context for Calligraphy
 * fonts. Chat presence uses a handler and runnable shared by all instances through the companion:
 * onResume cancels any pending "unavailable" message and sends "available", and onPause schedules
 * "unavailable" after 60 seconds. So moving between activities within that delay does not report
 * the user as away. Subclasses call the two-argument onCreate to set their layout and start
 * analytics.
 */
package ru.evdedor.dating.ui.activities.base

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity

import ru.evdedor.dating.MtsZnakomstvaApp
import ru.evdedor.dating.analytics.AnalyticsManager
import ru.evdedor.dating.analytics.ITune
import ru.evdedor.dating.api.ConversationApi
import ru.evdedor.dating.api.NewApi
import ru.evdedor.dating.chat.ChatClient
import ru.evdedor.dating.di.ApplicationComponent
import ru.evdedor.dating.prefs.AuthPrefs
import ru.evdedor.dating.prefs.LoginPrefs
import ru.evdedor.dating.prefs.RatePrefs
import ru.evdedor.dating.prefs.SettingsAppPrefs
import ru.evdedor.dating.prefs.SettingsSearchPrefs
import ru.evdedor.dating.prefs.SubscriptionPrefs
import ru.evdedor.dating.prefs.TutorialPrefs
import ru.evdedor.dating.utils.ObserverAdapter
import ru.evdedor.dating.utils.Utils

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

abstract class BaseActivity : AppCompatActivity() {

    companion object {
        internal val applicationComponent: ApplicationComponent
            get() = MtsZnakomstvaApp.applicationComponent

        /**
         * Handler() binds to the looper of the thread that first reads it, which is the main
         * thread in onResume or onPause.
         */
        private val handler: Handler by lazy { Handler() }

        // отложенно отправляет в чат статус «недоступен», если ни одна активити не возобновилась
        private val runnable: Runnable by lazy {
            // Authentication is checked when the runnable fires, not when it is posted, so a
            // logout during the delay skips the message.
            Runnable {
                val chatClient = applicationComponent.getChatClient()
                if (chatClient.isAuthenticated()) {
                    chatClient
                            .sendUnavailablePresense()
                            .subscribe(ObserverAdapter())
                }
            }
        }
    }

    /**
     * Holds Rx subscriptions per activity instance, unlike the companion members, which are shared
     * by all activities.
     */
    val mSubscription = CompositeSubscription()

    protected val newApi: NewApi by lazy { applicationComponent.getNewApi() }

    protected val authPrefs: AuthPrefs by lazy { applicationComponent.getAuthPrefs() }

    protected val subscriptionPrefs: SubscriptionPrefs by lazy { applicationComponent.getSubscriptionPrefs() }

    protected val loginPrefs: LoginPrefs by lazy { applicationComponent.getLoginPrefs() }

    protected val chatClient: ChatClient by lazy { applicationComponent.getChatClient() }

    protected val conversationApi: ConversationApi by lazy { applicationComponent.getConversationApi() }

    protected val settingsAppPrefs: SettingsAppPrefs by lazy { applicationComponent.getSettingsAppPrefs() }

    protected val settingsSearchPrefs: SettingsSearchPrefs by lazy { applicationComponent.getSettingsSearchPrefs() }

    protected val analyticsManager: AnalyticsManager by lazy { applicationComponent.getAnalyticsManager() }

    protected val tune: ITune by lazy { applicationComponent.getTune() }

    protected val ratePrefs: RatePrefs by lazy { applicationComponent.getRatePrefs() }

    private val tutorialPrefs: TutorialPrefs by lazy { applicationComponent.getTutorialPrefs() }

    /**
     * This is an overload, not an override of the framework method, so subclasses call it from
     * their own onCreate; the layout is set before analytics initialization.
     */
    protected open fun onCreate(
        savedInstanceState: Bundle?,
        contentViewId: Int
    ) {
        super.onCreate(savedInstanceState)
        setContentView(contentViewId)
        analyticsManager.initialize(this)
    }

    override fun onResume() {
        super.onResume()
        tune.onResume(this)
        // The runnable is shared, so this cancels an "unavailable" message posted by any
        // activity's pause, not just this one.
        handler.removeCallbacks(runnable)
        if (chatClient.isAuthenticated()) {
            chatClient
                    .sendAvailablePresense()
                    .subscribe(ObserverAdapter())
        }
    }

    override fun onPause() {
        // The 60000 ms delay is 60 seconds; if any activity resumes before then, its onResume
        // removes this callback.
        handler.postDelayed(runnable, 60000)
        super.onPause()
    }

    override fun attachBaseContext(newBase: Context) {
        // Wrapping the base context lets Calligraphy apply custom fonts to views inflated by this
        // activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    /**
     * Runs clearData on the io scheduler and delivers a single null then completion on the main
     * thread. Any throwable goes to onError. Nothing runs until subscription, and the work is
     * skipped if the subscriber has already unsubscribed.
     */
    fun clearDataAsync(): Observable<Void> {
        val observable = Observable
                .create(Observable.OnSubscribe<Void> { subscriber ->
                    try {
                        if (!subscriber.isUnsubscribed) {
                            Utils.clearData(applicationContext)
                            subscriber.onNext(null)
                            subscriber.onCompleted()
                        }
                    } catch (t: Throwable) {
                        subscriber.onError(t)
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        return observable
    }

}
