/*
 * Gives fragments hosted in a toolbar activity their action bar title, an Up button that goes
 * back, a one-slot dialog helper, a delayed advertisement balloon and an in-app rating prompt. The
 * host activity and action bar are captured in onAttach and cleared in onDetach, so they are
 * non-null only while the fragment is attached. While the app is unrated, onResume records a start
 * time and registers a receiver, and onPause adds the elapsed time to the stored session length
 * and unregisters it. When the rate broadcast arrives and its conditions hold, the receiver opens
 * the stars, positive or negative dialog, and every dialog is shown through showDialogFragment.
 */
package ru.evdedor.dating.ui.fragments.base

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.ActionBar
import android.view.MenuItem
import com.beeline.oneplusone.client.R
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import org.joda.time.Duration
import ru.evdedor.dating.prefs.SubscriptionPrefsImpl
import ru.evdedor.dating.receiver.BaseBroadcastReceiver
import ru.evdedor.dating.ui.activities.base.BaseToolbarActivity
import ru.evdedor.dating.ui.fragments.dialog.CompleteStarsDialogFragment
import ru.evdedor.dating.ui.fragments.dialog.NegativeRatingDialogFragment
import ru.evdedor.dating.ui.fragments.dialog.PositiveRatingDialogFragment
import ru.evdedor.dating.ui.fragments.dialog.StarsDialogFragment
import ru.evdedor.dating.utils.Utils
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

/**
 * Этот фрагмент нужен для размещения в [BaseToolbarActivity]
 */
abstract class BaseToolbarFragment : BaseErrorFragment() {

    /**
     * Null when the host is not a BaseToolbarActivity, because onAttach uses a safe cast.
     */
    var baseToolbarActivity: BaseToolbarActivity? = null
        private set

    protected var actionBar: ActionBar? = null
        private set

    /**
     * Subclasses override this. It is applied once in onActivityCreated, so a later change does
     * not update the bar.
     */
    protected open val actionBarTitle: String = ""

    /**
     * Wall-clock time of the last onResume while unrated. onPause and the receiver measure the
     * current session from it.
     */
    private var mResumeInstant: Long = 0
    private val rateReceiver = RateReceiver()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, the home item would never reach onOptionsItemSelected.
        setHasOptionsMenu(true)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        baseToolbarActivity = activity as? BaseToolbarActivity
        actionBar = baseToolbarActivity?.supportActionBar
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        actionBar?.title = actionBarTitle
    }

    override fun onDetach() {
        actionBar = null
        baseToolbarActivity = null
        super.onDetach()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                baseStackActivity?.onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    fun showDialogFragment(dialogFragment: DialogFragment) {
        val fragmentManager = childFragmentManager
        // Every dialog uses the same "dialog" tag in the child manager, so the previous one is
        // removed in the same transaction and at most one is kept. commitAllowingStateLoss avoids
        // an exception when this is called after state is saved.
        val previous = fragmentManager.findFragmentByTag("dialog")
        val fragmentTransaction = fragmentManager.beginTransaction()

        if (null != previous) {
            fragmentTransaction.remove(previous)
        }
        fragmentTransaction.add(dialogFragment, "dialog").commitAllowingStateLoss()
    }

    override fun onResume() {
        super.onResume()

        if (!ratePrefs.isRated()) {
            mResumeInstant = System.currentTimeMillis()
            context?.registerReceiver(rateReceiver, IntentFilter("ru.evdedor.dating.show_rate_dialog"))
        }
    }

    override fun onPause() {
        if (!ratePrefs.isRated()) {
            val pauseInstant = System.currentTimeMillis()

            // For example, resuming at 1000 and pausing at 61000 adds 60000 ms.
            ratePrefs.appendSessionLength(Duration(mResumeInstant, pauseInstant).millis)
        }

        // если мы уезжаем из фрагмента, то нет смысла показывать запрос рейтинга
        try {
            // Unregistering can throw when onResume skipped registration because the app was
            // already rated. The exception is ignored for that case.
            context?.unregisterReceiver(rateReceiver)
        } catch (ignored: Exception) {
        }

        super.onPause()
    }

    protected fun showRatingDialog() {
        val starsDialogFragment = StarsDialogFragment()

        starsDialogFragment.onStarClick = (object : StarsDialogFragment.OnStarClick {
            override fun onClick(stars: Int) {
                starsDialogFragment.dismissAllowingStateLoss()

                // With the threshold of 4, four or five stars store the count and open the
                // positive dialog. One to three stars open the letter dialog and store nothing, so
                // the stars dialog can appear again later.
                if (stars >= SUCCESS_STAR_COUNT) {
                    ratePrefs.setRatedStars(stars)
                    showGoToGooglePlayDialog(stars)
                } else {
                    showWriteLetterDialog()
                }
            }
        })

        showDialogFragment(starsDialogFragment)
    }

    private fun showWriteLetterDialog() {
        val negativeRatingDialogFragment = NegativeRatingDialogFragment.create()
        negativeRatingDialogFragment.negativeRatingDialogCallback = (object : NegativeRatingDialogFragment.NegativeRatingDialogCallback {
            override fun onCancelClick() {
                ratePrefs.rate(false)
                // Showing the completion dialog also removes this dialog, since both use the
                // "dialog" tag. The explicit dismiss follows.
                showDialogFragment(CompleteStarsDialogFragment.create())
                negativeRatingDialogFragment.dismissAllowingStateLoss()
            }

            override fun onDoneClick() {
                ratePrefs.rate(true)
                Utils.sendEmail(activity, activity?.getString(R.string.rate_us))
                negativeRatingDialogFragment.dismissAllowingStateLoss()
            }
        })

        showDialogFragment(negativeRatingDialogFragment)
    }

    private fun showGoToGooglePlayDialog(stars: Int) {
        val positiveRatingDialogFragment = PositiveRatingDialogFragment.create(stars)
        positiveRatingDialogFragment.positiveRatingDialogCallback = (object : PositiveRatingDialogFragment.PositiveRatingDialogCallback {
            override fun onCancelClick() {
                ratePrefs.rate(false)
                showDialogFragment(CompleteStarsDialogFragment.create())
                positiveRatingDialogFragment.dismissAllowingStateLoss()
            }

            override fun onDoneClick() {
                ratePrefs.rate(true)
                Utils.gotoMarket(activity)
                positiveRatingDialogFragment.dismissAllowingStateLoss()
            }
        })

        showDialogFragment(positiveRatingDialogFragment)
    }

    fun showAdvertisementBalloon(type: SubscriptionPrefsImpl.AppPart) {
        // The subscription is checked when the 5-second timer fires on the main thread, not when
        // this is called, so subscribing during the delay suppresses the balloon.
        mSubscription.add(Observable.timer(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    if (!subscriptionPrefs.isSubscribed()) {
                        baseDialogActivity?.showAdvertisementBalloon(type)
                    }
                }
                .subscribe())
    }

    companion object {
        var SUCCESS_STAR_COUNT: Int = 4
            private set
    }

    private inner class RateReceiver : BaseBroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            if ("ru.evdedor.dating.show_rate_dialog".equals(intent.action, ignoreCase = true)) {
                // Stops this ordered broadcast from reaching further receivers, even when the
                // conditions below fail.
                abortBroadcast()

                // Stored total plus the current session. For example, 3 minutes stored plus 2.5
                // minutes since resume gives 5.5 minutes, which passes the 5-minute minimum.
                val sessionLength = ratePrefs.sessionLength() +
                        (System.currentTimeMillis() - mResumeInstant)

                // With no previous show, this stays at the current time and is never read, because
                // the null check below short-circuits.
                val threeDays = Calendar.getInstance()
                if (ratePrefs.getLastShowTime() != null) {
                    threeDays.timeInMillis = ratePrefs.getLastShowTime()!!
                    threeDays.add(Calendar.DAY_OF_YEAR, 3)
                }

                // The dialog opens only if the app is unrated, the profile is filled, at least
                // three days have passed since the last show and the session total reaches 5
                // minutes. For example, a show at noon on day 10 allows the next one from noon on
                // day 13.
                if (!ratePrefs.isRated()
                        && loginPrefs.isProfileDataFilled()
                        && (ratePrefs.getLastShowTime() == null || !Date().before(threeDays.time))
                        && sessionLength >= TimeUnit.MINUTES.toMillis(5)) {
                    val ratedStars = ratePrefs.getRatedStars()
                    // Records this show, which restarts the three-day wait.
                    ratePrefs.showRateDialogHappens()

                    // A stored count exists only after an earlier choice of 4 or more stars, so
                    // the stars step is skipped and the positive dialog reopens with that count.
                    if (ratedStars != null) {
                        if (ratedStars >= SUCCESS_STAR_COUNT) {
                            showGoToGooglePlayDialog(ratedStars)
                        } else {
                            showWriteLetterDialog()
                        }
                    } else {
                        showRatingDialog()
                    }
                }
            }
        }
    }
}
