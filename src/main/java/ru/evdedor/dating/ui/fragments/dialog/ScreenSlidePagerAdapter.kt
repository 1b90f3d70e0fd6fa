/*
 * Supplies the subscription slider pages, creating one ScreenSlidePageFragment per index.
 */
package ru.evdedor.dating.ui.fragments.dialog

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import ru.evdedor.dating.prefs.LoginPrefs

class ScreenSlidePagerAdapter(fm: FragmentManager,
                              private val loginPrefs: LoginPrefs) : FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return ScreenSlidePageFragment(position)
    }

    override fun getCount(): Int {
        // There are five pages with the discussion test enabled and three without, so indexes 0 to
        // 4, or 0 to 2, must all exist in the slide arrays.
        if (loginPrefs.isAbTestDiscussionEnabled()) {
            return 5
        } else {
            return 3
        }
    }
}
