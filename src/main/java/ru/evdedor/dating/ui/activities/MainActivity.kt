package ru.evdedor.dating.ui.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.beeline.oneplusone.client.R

import ru.evdedor.dating.ui.activities.base.BaseTabLayoutActivity
import ru.evdedor.dating.ui.activities.base.BaseTabLayoutActivity.Tab
import ru.evdedor.dating.ui.fragments.ChatListFragment
import ru.evdedor.dating.ui.fragments.DiscussionFragment
import ru.evdedor.dating.ui.fragments.HeartSearchFragment
import ru.evdedor.dating.ui.fragments.LikedMeEmptyFragment
import ru.evdedor.dating.ui.fragments.LikedMeListFragment
import ru.evdedor.dating.ui.fragments.NearMeFragment
import ru.evdedor.dating.ui.fragments.SettingsListFragment
import ru.evdedor.dating.utils.PushNewLike

/**
 * The main screen: one root fragment per bottom tab.
 */
class MainActivity : BaseTabLayoutActivity() {

    /**
     * Set when opened from a new-like push, so the first chat tab selection shows who liked the
     * user instead of the chat list.
     */
    private var mShowLikedMe = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState, R.layout.activity_main)

        if (savedInstanceState == null) {
            mShowLikedMe = intent.hasExtra(EXTRA_PUSH)
            // Selecting fires onTabSelected, which puts the tab's root fragment in place.
            selectTab(if (mShowLikedMe) Tab.CHAT else Tab.HEART)
        } else {
            mShowLikedMe = savedInstanceState.getBoolean(STATE_LIKED_ME)
            selectTab(Tab.valueOf(savedInstanceState.getString(STATE_TAB) ?: Tab.HEART.name))
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Tabs are added in enum order, so the selected position is the tab's ordinal.
        outState.putString(STATE_TAB, Tab.values()[tabLayout.selectedTabPosition].name)
        // Who liked me, or its empty screen, whether the push or the chat tab's switcher opened it.
        val shown = supportFragmentManager.findFragmentById(R.id.fragmentContainer)
        outState.putBoolean(STATE_LIKED_ME, shown is LikedMeListFragment || shown is LikedMeEmptyFragment)
    }

    override fun onTabSelected(tab: Tab) {
        when (tab) {
            // Discussions exist only for users in the discussion A/B test; the others get the
            // near-me list, whose switcher is then hidden.
            Tab.NEAR_AND_DISCUSSION -> replaceRootFragment(
                    if (loginPrefs.isAbTestDiscussionEnabled()) DiscussionFragment.create() else NearMeFragment.create())
            Tab.HEART -> replaceRootFragment(HeartSearchFragment.create())
            Tab.CHAT -> {
                if (mShowLikedMe) {
                    mShowLikedMe = false
                    replaceRootFragment(LikedMeListFragment.create())
                } else {
                    replaceRootFragment(ChatListFragment.create())
                }
            }
            Tab.SETTINGS -> replaceRootFragment(SettingsListFragment.create())
        }
    }

    companion object {

        private const val EXTRA_PUSH = "extra_push"
        private const val STATE_TAB = "state_tab"
        private const val STATE_LIKED_ME = "state_liked_me"

        /**
         * The main screen replaces the whole task: screens opened as task root (from a push) start
         * it instead of going back, and do not finish themselves.
         */
        private fun newIntent(context: Context): Intent {
            val intent = Intent(context, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            return intent
        }

        @JvmStatic
        fun start(context: Context) {
            context.startActivity(newIntent(context))
        }

        @JvmStatic
        fun start(activity: Activity, push: PushNewLike) {
            val intent = newIntent(activity)
            intent.putExtra(EXTRA_PUSH, push)
            activity.startActivity(intent)
        }
    }
}
