/*
 * Shows the empty state of the near-me screen with a TabsSwitcher whose right tab is active. Its
 * left tab replaces the root fragment with DiscussionFragment and its right tab with
 * NearMeFragment. The switcher is shown only when the discussion A/B flag in loginPrefs is on.
 */
package ru.evdedor.dating.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import butterknife.BindView
import butterknife.ButterKnife

import com.beeline.oneplusone.client.R

import ru.evdedor.dating.ui.fragments.base.BaseFragment
import ru.evdedor.dating.ui.fragments.base.BaseTabLayoutFragment
import ru.evdedor.dating.widget.TabsSwitcher

import rx.functions.Action0

class NearMeEmptyFragment : BaseTabLayoutFragment() {
    /**
     * Resolved once on first access and then cached for the fragment's lifetime.
     */
    override val actionBarTitle: String by lazy { getString(R.string.fragment_who_is_near) }
    @BindView(R.id.tabsSwitcher)
    lateinit var tabsSwitcher: TabsSwitcher

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_near_me_empty, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        bind(ButterKnife.bind(this, view))

        tabsSwitcher.init(TabsSwitcher.ActiveTab.RIGHT,
                Action0 {
                    baseStackActivity?.replaceRootFragment(DiscussionFragment.create())
                }, Action0 {
            baseStackActivity?.replaceRootFragment(NearMeFragment.create())
        }, R.string.fragment_discussion,
                R.string.fragment_who_is_near)

        // When the flag is off the switcher is GONE, leaving no way to reach the discussion screen
        // from here.
        tabsSwitcher.visibility = if (loginPrefs.isAbTestDiscussionEnabled()) View.VISIBLE else View.GONE
    }

    companion object {
        fun create(): BaseFragment {
            return NearMeEmptyFragment()
        }
    }
}
