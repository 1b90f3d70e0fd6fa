package ru.evdedor.dating.utils;

import android.support.design.widget.TabLayout;

/**
 * Tab listener whose callbacks do nothing; subclasses override only the ones they need.
 */
public class SimpleTabSelectedListener implements TabLayout.OnTabSelectedListener {

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
