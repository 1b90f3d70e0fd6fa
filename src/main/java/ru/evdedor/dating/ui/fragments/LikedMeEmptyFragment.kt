/*
 * Shows the empty state of the "liked by" tab and moves the activity's root fragment away from it
 * once there is something to show. A TabsSwitcher with the left tab active offers
 * LikedMeListFragment, after logging a tap with the subscription state, or ChatListFragment. Three
 * MyFirebaseMessagingService streams are subscribed, all held in mSubscription. A chat-user event
 * replaces the root with the chat list, and a new like or super like replaces it with the liked-me
 * list. The heart button selects the HEART tab of the hosting tab activity instead.
 */
package ru.evdedor.dating.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.beeline.oneplusone.client.R

import ru.evdedor.dating.db.HeartUser
import ru.evdedor.dating.service.MyFirebaseMessagingService
import ru.evdedor.dating.ui.activities.base.BaseTabLayoutActivity
import ru.evdedor.dating.ui.fragments.base.BaseFragment
import ru.evdedor.dating.ui.fragments.base.BaseTabLayoutFragment
import ru.evdedor.dating.utils.ObserverAdapter
import ru.evdedor.dating.widget.TabsSwitcher

import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0

class LikedMeEmptyFragment : BaseTabLayoutFragment() {
    @BindView(R.id.tabsSwitcher)
    lateinit var tabsSwitcher: TabsSwitcher

    /**
     * Read from resources on every access, so the fragment must be attached whenever the title is
     * requested.
     */
    override val actionBarTitle: String
        get() = resources.getString(R.string.fragment_your_are_liked_by)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_liked_me_empty, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Binding must come first, because tabsSwitcher is a lateinit view filled by ButterKnife
        // and is used on the next line.
        bind(ButterKnife.bind(this, view))
        tabsSwitcher.init(TabsSwitcher.ActiveTab.LEFT,
                Action0 {
                    this.analyticsManager.tap_list_flame(this.subscriptionPrefs.isSubscribed())
                    baseStackActivity?.replaceRootFragment(LikedMeListFragment.create())
                },
                Action0 {
                    baseStackActivity?.replaceRootFragment(ChatListFragment.create())
                },
                R.string.your_are_liked_by, R.string.sympathy
        )
        // The event's string payload is ignored; any emission moves to the chat list.
        mSubscription.add(
                MyFirebaseMessagingService
                        .chatUserObservable
                        .subscribe(object : ObserverAdapter<String>() {
                            override fun onNext(result: String) {
                                baseStackActivity?.replaceRootFragment(
                                        ChatListFragment.create()
                                )
                            }
                        })
        )
        // Delivered on the main thread, since replacing the root fragment is a UI operation.
        mSubscription.add(
                MyFirebaseMessagingService
                        .newLikedMeObservable
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : ObserverAdapter<HeartUser>() {
                            override fun onNext(result: HeartUser) {
                                baseStackActivity?.replaceRootFragment(LikedMeListFragment.create())
                            }
                        })
        )

        mSubscription.add(
                MyFirebaseMessagingService
                        .superLikeObservable
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : ObserverAdapter<HeartUser>() {
                            override fun onNext(result: HeartUser) {
                                baseStackActivity?.replaceRootFragment(LikedMeListFragment.create())
                            }
                        })
        )
    }

    @OnClick(R.id.btnHeart)
    fun submit() {
        // All activity calls here go through safe calls, so a tap made while the fragment is
        // detached does nothing.
        baseTabLayoutActivity?.selectTab(BaseTabLayoutActivity.Tab.HEART)
    }

    companion object {
        fun create(): BaseFragment {
            return LikedMeEmptyFragment()
        }
    }
}
