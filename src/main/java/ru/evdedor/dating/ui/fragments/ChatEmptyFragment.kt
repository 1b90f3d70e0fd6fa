/*
 * Stands in for the chat list while the user has no chats, and swaps itself for ChatListFragment
 * once chats appear. Two sources can trigger that swap: any value from
 * MyFirebaseMessagingService.chatUserObservable, subscribed once the view exists, and an OK,
 * non-empty new-matches response requested on every onStart. Both subscriptions go into
 * mSubscription alongside the base class's. The tab switcher and the heart button offer the other
 * ways off this screen.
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
import org.apache.commons.collections4.CollectionUtils
import ru.evdedor.dating.loaders.result.LoaderResult
import ru.evdedor.dating.service.MyFirebaseMessagingService
import ru.evdedor.dating.ui.activities.base.BaseTabLayoutActivity
import ru.evdedor.dating.ui.fragments.base.BaseFragment
import ru.evdedor.dating.ui.fragments.base.BaseTabLayoutFragment
import ru.evdedor.dating.utils.ObserverAdapter
import ru.evdedor.dating.widget.TabsSwitcher

class ChatEmptyFragment : BaseTabLayoutFragment() {

    @BindView(R.id.tabsSwitcher)
    lateinit var tabsSwitcher: TabsSwitcher

    override val actionBarTitle: String by lazy { getString(R.string.fragment_chat_empty) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_chat_empty, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The ButterKnife unbinder is handed to the base class through bind, so binding must
        // happen before tabsSwitcher is used below.
        val unbinder = ButterKnife.bind(this, view)
        bind(unbinder)
        mSubscription.add(MyFirebaseMessagingService.chatUserObservable
                .subscribe(
                        object : ObserverAdapter<String>() {
                            // The emitted string is ignored; any emission alone replaces the root
                            // with the chat list.
                            override fun onNext(result: String) {
                                baseStackActivity?.replaceRootFragment(ChatListFragment.create())
                            }
                        }))
        // RIGHT is active here because the right-hand action opens the chat list; the left-hand
        // action logs the tap with the current subscription state before opening
        // LikedMeListFragment.
        tabsSwitcher.init(
                TabsSwitcher.ActiveTab.RIGHT,
                {
                    analyticsManager.tap_list_flame(subscriptionPrefs.isSubscribed())
                    baseStackActivity?.replaceRootFragment(LikedMeListFragment.create())
                },
                {
                    baseStackActivity?.replaceRootFragment(ChatListFragment.create())
                },
                R.string.your_are_liked_by,
                R.string.sympathy)
    }

    @OnClick(R.id.btnHeart)
    fun submit(): Unit {
        baseTabLayoutActivity?.selectTab(BaseTabLayoutActivity.Tab.HEART)
    }

    override fun onStart() {
        super.onStart()
        // This runs on each onStart, so coming back to the fragment checks again; the !! throws if
        // no access token is stored.
        mSubscription.add(newApi.getNewMatches(authPrefs.accessToken!!, 100)
                .doOnSubscribe(showWaitingProgressDialog)
                .doOnUnsubscribe(dismissProgressDialog)
                .subscribe({
                    val result = LoaderResult.getResult(it)
                    // A non-OK result or an empty response leaves this fragment in place.
                    if (LoaderResult.OK == result) {
                        val response = it.response
                        if (CollectionUtils.isNotEmpty(response)) {
                            baseStackActivity?.replaceRootFragment(ChatListFragment.create())
                        }
                    }
                })
        )
    }

    companion object {
        @JvmStatic
        fun create(): BaseFragment {
            return ChatEmptyFragment()
        }
    }
}
