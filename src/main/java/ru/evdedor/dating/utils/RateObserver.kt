/*
 * Posts one rating for a user and fans the single server reply out to several handlers tied to a
 * fragment's subscriptions. The request runs on the io scheduler. There, a successful reply
 * updates the stored rate and saves any new matches, and a 201 error is then swapped for a blank
 * response. Results are delivered on the main thread. subscribe publishes the chain, so the match
 * dialog, the super-like error dialogs and an optional caller action all share one reply, and
 * nothing flows to them until connect.
 */
package ru.evdedor.dating.utils

import android.app.Activity
import com.beeline.oneplusone.client.R
import org.apache.commons.collections4.CollectionUtils
import ru.evdedor.dating.MtsZnakomstvaApp
import ru.evdedor.dating.api.responses.PostRatesResponse
import ru.evdedor.dating.api.responses.SubscriptionStatus
import ru.evdedor.dating.db.ChatUser
import ru.evdedor.dating.db.HeartUser
import ru.evdedor.dating.loaders.result.LoaderResult
import ru.evdedor.dating.ui.activities.BuySuperLikeActivity
import ru.evdedor.dating.ui.activities.base.BaseDialogActivity
import ru.evdedor.dating.ui.fragments.base.BaseStackFragment
import ru.evdedor.dating.ui.fragments.dialog.CreateAlertDialogFragment
import ru.evdedor.dating.ui.fragments.dialog.HeartMatchNotificationDialogFragment
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers

class RateObserver(
        val fragment: BaseStackFragment,
        val uid: String,
        val rate: Rate,
        private val rateMessage: String?
) {

    private val applicationComponent by lazy {
        MtsZnakomstvaApp.applicationComponent
    }

    /**
     * Runs after saveMatches, so a 201 reply has already been checked against OK. Handlers further
     * down get a new PostRatesResponse in its place, while every other reply passes through
     * unchanged.
     */
    private val skipIgnoredErrors: Func1<PostRatesResponse, Observable<PostRatesResponse>> = Func1 {
        when (LoaderResult.getResult(it).firstErrorCode) {
            // error 201 is passed on as an empty response
            201 -> Observable.just(PostRatesResponse())
            else -> Observable.just(it)
        }
    }

    /**
     * Only a reply judged LoaderResult.OK updates the stored rate for uid and saves matches. A
     * null or empty match list is skipped by CollectionUtils.isEmpty, and any other reply passes
     * through untouched.
     */
    private val saveMatches: Func1<PostRatesResponse, Observable<PostRatesResponse>> = Func1 {
        return@Func1 if (LoaderResult.getResult(it) == LoaderResult.OK) {
            HeartUser.updateRates(uid, rate)
            val matches = it.response?.matches
            if (!CollectionUtils.isEmpty(matches)) {
                ChatUser.saveNewMatches(matches);
            }
            Observable.just(it)
        } else Observable.just(it)
    }

    /**
     * Built once per instance with the current access token. The !! throws if no token is stored
     * when the RateObserver is created.
     */
    private var rateObservable: Observable<PostRatesResponse> =
            with(applicationComponent.newApi) {
                postRate(applicationComponent.authPrefs.accessToken!!, uid, rate, rateMessage)
                        .observeOn(Schedulers.io())
                        .subscribeOn(Schedulers.io())
                        .flatMap(saveMatches)
                        .flatMap(skipIgnoredErrors)
                        .observeOn(AndroidSchedulers.mainThread())
            }

    /**
     * Public so callers can replace it. By default, start-chat opens the chat with the matched
     * user and cancel does nothing.
     */
    var matchListener: HeartMatchNotificationDialogFragment.SimpleHeartMatchNotificationListener =
            object : HeartMatchNotificationDialogFragment.SimpleHeartMatchNotificationListener() {

                override fun doStartChatClick(context: Activity, chatUser: ChatUser) {
                    Utils.proceedToChatActivity(context, chatUser)
                }

                override fun doCancelClick() {
                }
            }

    /**
     * Reads new matches from ChatUser storage rather than from the reply, so matches saved by
     * saveMatches show up here, and only the first gets a dialog. The cast throws if the
     * fragment's activity is not a BaseDialogActivity.
     */
    private val showMatchDialogIfNeeded: Action1<PostRatesResponse> = Action1 {
        val newMatches = ChatUser.getNewMatches()
        if (CollectionUtils.isNotEmpty(newMatches)) {
            val chatUser = newMatches[0]
            val activity = fragment.activity as BaseDialogActivity
            HeartMatchNotificationDialogFragment.createIfNotExist(activity, chatUser, matchListener)
        }
    }

    /**
     * Maps the reply's first error code to UI. 208 opens the super-like purchase screen. 504 marks
     * the subscription as not subscribed and shows the not-subscribed alert. No code does nothing,
     * and any other code shows the first error's details in an alert.
     */
    private val showErrors: Action1<PostRatesResponse> = Action1 {
        val loaderResult = LoaderResult.getResult(it)
        when (loaderResult.firstErrorCode) {
            208 -> {
                BuySuperLikeActivity.start(fragment.activity)
            }
            504 -> {
                applicationComponent.subscriptionPrefs.setSubscriptionStatus(SubscriptionStatus.NOT_SUBSCRIBED)
                fragment.baseStackActivity?.createDialog(
                        CreateAlertDialogFragment.newInstanceOk(
                                fragment.getString(R.string.super_like_not_subscribed_title),
                                fragment.getString(R.string.super_like_not_subscribed_text),
                                null
                        )
                )
            }
            null -> {

            }
            else -> {
                fragment.baseStackActivity?.createDialog(
                        CreateAlertDialogFragment.newInstanceOk(
                                fragment.getString(R.string.dialog_error_default_title_short),
                                loaderResult.response.errors[0].details.toString(),
                                null
                        )
                )
            }
        }
    }


    fun subscribe(action: Action1<PostRatesResponse>?) {
        // publish shares one stream among all handlers below; each must subscribe before connect,
        // which starts emission.
        val rateObservable = rateObservable.publish()
        subscribeToFragment(rateObservable.subscribe(showMatchDialogIfNeeded))
        // Error dialogs appear only for super likes, so other rates show no error unless the
        // caller's action reacts to it.
        if (rate == Rate.SUPER_LIKE) {
            subscribeToFragment(rateObservable.subscribe(showErrors))
        }

        if (action != null) {
            subscribeToFragment(rateObservable.subscribe(action))
        }

        // The connect subscription is added to the fragment's subscriptions along with the handler
        // subscriptions.
        subscribeToFragment(rateObservable.connect())
    }

    fun subscribe() {
        subscribe(null)
    }

    private fun subscribeToFragment(subscripton: Subscription) {
        fragment.mSubscription.add(subscripton)
    }
}
