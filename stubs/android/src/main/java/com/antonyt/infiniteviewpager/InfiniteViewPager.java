// Stand-in for InfiniteViewPager (com.antonyt.infiniteviewpager): a ViewPager that, given an
// InfinitePagerAdapter, starts far from position 0 so it can be swiped both ways past the ends.
// setCurrentItem/getCurrentItem take and give page indexes of the wrapped adapter.
package com.antonyt.infiniteviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class InfiniteViewPager extends ViewPager {

    /** Laps of the wrapped pages before the starting one; keeps scroll offsets small enough. */
    private static final int START_LAPS = 1000;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override public void onChanged() {
            // Pages added to a pager that held at most one: move to the middle so it can wrap.
            int current = InfiniteViewPager.super.getCurrentItem();
            if (getRealCount() > 1 && current < getRealCount()) {
                setCurrentItem(current, false);
            }
        }
    };

    public InfiniteViewPager(Context context) {
        super(context);
    }

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        PagerAdapter old = getAdapter();
        if (old instanceof InfinitePagerAdapter) old.unregisterDataSetObserver(observer);
        super.setAdapter(adapter);
        if (adapter instanceof InfinitePagerAdapter) adapter.registerDataSetObserver(observer);
        setCurrentItem(0, false);
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, false);
    }

    /**
     * item below getRealCount() is a wrapped page index and goes to that page in the current lap;
     * larger values are endless positions (the pager's own paging calls) and are kept as they are.
     */
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        int real = getRealCount();
        if (real > 1 && item < real) {
            int current = super.getCurrentItem();
            int lap = current >= real ? current - current % real : real * START_LAPS;
            item += lap;
        }
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public int getCurrentItem() {
        int real = getRealCount();
        int current = super.getCurrentItem();
        return real > 0 ? current % real : current;
    }

    /** Page count of the wrapped adapter; 0 when the adapter is not an InfinitePagerAdapter. */
    private int getRealCount() {
        PagerAdapter adapter = getAdapter();
        return adapter instanceof InfinitePagerAdapter ? ((InfinitePagerAdapter) adapter).getRealCount() : 0;
    }
}
