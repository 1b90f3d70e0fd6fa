// Stand-in for InfinitePageIndicator's InfiniteCirclePageIndicator (ru.surfstudio.infinitepageindicator):
// a row of dots, one per page of the ViewPager's (wrapped) adapter, the current page's dot filled.
package ru.surfstudio.infinitepageindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.antonyt.infiniteviewpager.InfinitePagerAdapter;

/**
 * Draws a centred row of dots, one per page of the attached pager's adapter, and fills the dot of
 * the current page. For an InfinitePagerAdapter, the count is its real page count, and the pager's
 * position is taken modulo that count. Page selections, adapter swaps and adapter data changes
 * redraw or relayout the row through listeners that setViewPager installs. setViewPager must come
 * before setCurrentItem, which uses the pager directly.
 */
public class InfiniteCirclePageIndicator extends View {

    private final float radius;
    private final float gap;
    private final Paint filled = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint empty = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override public void onChanged() {
            notifyDataSetChanged();
        }
    };

    public InfiniteCirclePageIndicator(Context context) {
        this(context, null);
    }

    public InfiniteCirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InfiniteCirclePageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float dp = getResources().getDisplayMetrics().density;
        radius = 4 * dp;
        gap = 6 * dp;
        filled.setColor(0xFFFFFFFF);
        empty.setStyle(Paint.Style.STROKE);
        empty.setStrokeWidth(dp);
        empty.setColor(0xFFFFFFFF);
    }

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override public void onPageSelected(int position) {
            invalidate();
        }
    };

    private final ViewPager.OnAdapterChangeListener adapterListener = new ViewPager.OnAdapterChangeListener() {
        @Override public void onAdapterChanged(@NonNull ViewPager vp, @Nullable PagerAdapter oldAdapter,
                                               @Nullable PagerAdapter newAdapter) {
            if (oldAdapter != null) oldAdapter.unregisterDataSetObserver(dataObserver);
            if (newAdapter != null) newAdapter.registerDataSetObserver(dataObserver);
            notifyDataSetChanged();
        }
    };

    public void setViewPager(ViewPager viewPager) {
        if (pager != null) {
            pager.removeOnPageChangeListener(pageListener);
            pager.removeOnAdapterChangeListener(adapterListener);
            if (pager.getAdapter() != null) pager.getAdapter().unregisterDataSetObserver(dataObserver);
        }
        pager = viewPager;
        viewPager.addOnPageChangeListener(pageListener);
        viewPager.addOnAdapterChangeListener(adapterListener);
        if (viewPager.getAdapter() != null) viewPager.getAdapter().registerDataSetObserver(dataObserver);
        notifyDataSetChanged();
    }

    public void setCurrentItem(int item) {
        pager.setCurrentItem(item);
        invalidate();
    }

    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    private int getCount() {
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        if (adapter instanceof InfinitePagerAdapter) return ((InfinitePagerAdapter) adapter).getRealCount();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        int width = (int) Math.ceil(count * 2 * radius + Math.max(0, count - 1) * gap)
                + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        if (count == 0) return;
        int current = pager.getCurrentItem() % count;
        float rowWidth = count * 2 * radius + (count - 1) * gap;
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float x = getPaddingLeft() + (contentWidth - rowWidth) / 2 + radius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            if (i == current) {
                canvas.drawCircle(x, y, radius, filled);
            } else {
                canvas.drawCircle(x, y, radius - empty.getStrokeWidth() / 2, empty);
            }
            x += 2 * radius + gap;
        }
    }
}
