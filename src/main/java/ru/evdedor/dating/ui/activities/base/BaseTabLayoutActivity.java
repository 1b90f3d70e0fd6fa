/*
 * Builds a tab strip with one tab per Tab constant, in declaration order, and keeps the badges on
 * the chat and near/discussion tabs in step with the counters read from InAppBadgeHelper. onCreate
 * creates the tabs with their starting badges, then subscribes to four signals, two for new
 * messages or conversations and two for resets. Each one redraws the matching tab's badge on the
 * main thread. Tab clicks are mapped back to Tab values and passed to the subclass through
 * onTabSelected. onDestroy drops the subscriptions and the listener.
 */
package ru.evdedor.dating.ui.activities.base;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.app.ActionBar;

import butterknife.BindView;

import com.beeline.oneplusone.client.R;

import ru.evdedor.dating.service.MyFirebaseMessagingService;
import ru.evdedor.dating.utils.InAppBadgeHelper;
import ru.evdedor.dating.utils.ObserverAdapter;
import ru.evdedor.dating.utils.SimpleTabSelectedListener;
import ru.evdedor.dating.widget.TabView;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public abstract class BaseTabLayoutActivity extends BaseToolbarActivity {

    @BindView(R.id.tab_layout)
    protected TabLayout mTabLayout;

    /**
     * Holds all four badge subscriptions made in onCreate so onDestroy can drop them together;
     * clear() unsubscribes them but leaves the container usable.
     */
    private final CompositeSubscription mSubscription = new CompositeSubscription();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState, @LayoutRes int contentViewId) {
        super.onCreate(savedInstanceState, contentViewId);
        // Turns off the up arrow and forces the bar visible; this is skipped when no support
        // action bar exists.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.show();
        }

        // Tabs are added in enum order, so a tab's index in mTabLayout equals its Tab ordinal, and
        // selectTab and the badge observers rely on this. For example, CHAT has ordinal 2 and is
        // fetched with getTabAt(2). Reordering the enum reorders the strip.
        for(Tab item : Tab.values()) {
            TabView tabView = new TabView(this).setIcon(item.getIconRes());
            // Only CHAT and NEAR_AND_DISCUSSION can carry a badge, and a zero count leaves it
            // hidden. HEART and SETTINGS get their icon only.
            switch (item){
                case CHAT:
                    int countMess = InAppBadgeHelper.messages();
                    if (countMess != 0) {
                        tabView.setNumber(countMess).showBadge();
                    }
                    break;

                case NEAR_AND_DISCUSSION:
                    int countConversations = InAppBadgeHelper.conversations();
                    if (countConversations != 0) {
                        tabView.setNumber(countConversations).showBadge();
                    }
                    break;
            }
            // The Tab constant is stored as the tag so the selection listener can map a clicked
            // tab back to its enum value.
            TabLayout.Tab tab = mTabLayout.newTab().setCustomView(tabView).setTag(item);
            // Tabs are added unselected, and the listener is attached only after the loop, so
            // building the strip delivers no onTabSelected call to the subclass.
            mTabLayout.addTab(tab, false);
        }
        mTabLayout.addOnTabSelectedListener(mTabSelectedListener);

        // Incoming-message signals can only show or update the chat badge, never hide it: a count
        // of zero leaves the badge as it was. Delivery is moved to the main thread because views
        // are touched.
        mSubscription.add(MyFirebaseMessagingService.getMessageObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new ObserverAdapter<Void>() {
                @Override
                public void onNext(Void result) {
                    TabLayout.Tab tab = mTabLayout.getTabAt(Tab.CHAT.ordinal());
                    if (tab != null) {
                        TabView tabView = (TabView) tab.getCustomView();
                        if (tabView != null) {
                            int count = InAppBadgeHelper.messages();
                            if (count != 0) {
                                tabView.setNumber(count).showBadge();
                            }
                        }
                    }
                }
            }));

        mSubscription.add(MyFirebaseMessagingService.getConversationObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObserverAdapter<Void>() {
                    @Override
                    public void onNext(Void result) {
                        TabLayout.Tab tab = mTabLayout.getTabAt(Tab.NEAR_AND_DISCUSSION.ordinal());
                        if (tab != null) {
                            TabView tabView = (TabView) tab.getCustomView();
                            if (tabView != null) {
                                int count = InAppBadgeHelper.conversations();
                                if (count != 0) {
                                    tabView.setNumber(count).showBadge();
                                }
                            }
                        }
                    }
                }));

        // Reset signals can also clear the badge: with messages() at 0 the chat badge is hidden,
        // otherwise it shows the remaining count, e.g. 3 if three remain.
        mSubscription.add(InAppBadgeHelper.getResetMessageObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObserverAdapter<Void>() {
                    @Override
                    public void onNext(Void result) {
                        TabLayout.Tab tab = mTabLayout.getTabAt(Tab.CHAT.ordinal());
                        if (tab != null) {
                            TabView tabView = (TabView) tab.getCustomView();
                            if (tabView != null) {
                                int count = InAppBadgeHelper.messages();
                                if (count == 0) {
                                    tabView.hideBadge();
                                } else {
                                    tabView.setNumber(count).showBadge();
                                }
                            }
                        }
                    }
                }));

        // The same reset handling for the near/discussion tab, driven by conversations().
        mSubscription.add(InAppBadgeHelper.getResetConversationObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObserverAdapter<Void>() {
                    @Override
                    public void onNext(Void result) {
                        TabLayout.Tab tab = mTabLayout.getTabAt(Tab.NEAR_AND_DISCUSSION.ordinal());
                        if (tab != null) {
                            TabView tabView = (TabView) tab.getCustomView();
                            if (tabView != null) {
                                int count = InAppBadgeHelper.conversations();
                                if (count == 0) {
                                    tabView.hideBadge();
                                } else {
                                    tabView.setNumber(count).showBadge();
                                }
                            }
                        }
                    }
                }));
    }

    @Override
    protected void onDestroy() {
        // Subscriptions are cleared before super.onDestroy() runs, so no badge update is delivered
        // after that point.
        mSubscription.clear();
        mTabLayout.removeOnTabSelectedListener(mTabSelectedListener);
        super.onDestroy();
    }

    /**
     * Initialised with the instance, before onCreate runs, so it is non-null when onCreate
     * registers it. A tab whose tag is not a Tab is ignored.
     */
    private final TabLayout.OnTabSelectedListener mTabSelectedListener = new SimpleTabSelectedListener() {

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            Tab t = (Tab) tab.getTag();
            if (t != null) {
                BaseTabLayoutActivity.this.onTabSelected(t);
            }
        }

    };

    /**
     * Called whenever a tab becomes selected, by a click or through selectTab, with the Tab
     * constant read from the tab's tag.
     */
    protected abstract void onTabSelected(Tab tab);

    public TabLayout getTabLayout() {
        return mTabLayout;
    }

    /**
     * Looks the tab up by ordinal, relying on enum order matching tab order. Does nothing if the
     * strip has no tab at that index.
     */
    public void selectTab(Tab tab) {
        TabLayout.Tab t = mTabLayout.getTabAt(tab.ordinal());
        if (t != null) {
            t.select();
        }
    }

    @Deprecated
    public void initPadding(boolean withTabLayout){
        // Top padding is the toolbar height, plus the tab layout's layout height when requested.
        // For example, a 56 px toolbar and a 48 px tab layout give 104 px.
        final int topPadding = getToolbarHeight() + (withTabLayout ? getTabLayout().getLayoutParams().height : 0);
        getFragmentContainer().setPaddingRelative(0,  topPadding , 0, 0);
    }

    /**
     * Tabs in display order; each constant carries the selector drawable used as its icon.
     */
    public enum Tab {
        NEAR_AND_DISCUSSION(R.drawable.ic_tab_near_selector),
        HEART(R.drawable.ic_tab_heart_selector),
        CHAT(R.drawable.ic_tab_chat_selector),
        SETTINGS(R.drawable.ic_tab_settings_selector);
        private final int mIconRes;
        Tab(@DrawableRes int iconRes) {
            mIconRes = iconRes;
        }
        public int getIconRes() {
            return mIconRes;
        }
    }

}
