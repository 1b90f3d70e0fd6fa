/*
 * getItemOffsets reserves a gap in front of each item except adapter position 0, and onDraw paints
 * the divider into that gap for every attached child. Both ask isVertical, so the gap and the
 * drawing always use the same axis.
 */
package ru.evdedor.dating.utils;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the divider between neighbouring items, none before the first or after the last. Without
 * an explicit orientation it follows the list's LinearLayoutManager. A null divider draws nothing.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;
    private final Integer mOrientation;

    public DividerItemDecoration(Drawable divider) {
        mDivider = divider;
        mOrientation = null;
    }

    public DividerItemDecoration(Drawable divider, int orientation) {
        mDivider = divider;
        mOrientation = orientation;
    }

    /**
     * An explicit orientation wins; otherwise any layout manager that is not a
     * LinearLayoutManager, including a missing one, counts as vertical.
     */
    private boolean isVertical(RecyclerView parent) {
        if (mOrientation != null) {
            return mOrientation == LinearLayoutManager.VERTICAL;
        }
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        return !(layoutManager instanceof LinearLayoutManager)
                || ((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.VERTICAL;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Position 0 gets no gap, and neither does NO_POSITION (-1), which a view being removed
        // can report.
        if (mDivider == null || parent.getChildAdapterPosition(view) <= 0) {
            return;
        }
        if (isVertical(parent)) {
            outRect.top = mDivider.getIntrinsicHeight();
        } else {
            outRect.left = mDivider.getIntrinsicWidth();
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        boolean vertical = isVertical(parent);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) <= 0) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (vertical) {
                // The divider sits just above the child's top margin: a child at top 120 with
                // topMargin 8 and a 2px divider gets bounds 110 to 112, across the list's padded
                // width.
                int bottom = child.getTop() - params.topMargin;
                mDivider.setBounds(parent.getPaddingLeft(), bottom - mDivider.getIntrinsicHeight(),
                        parent.getWidth() - parent.getPaddingRight(), bottom);
            } else {
                // The horizontal case mirrors this: the divider ends at the child's left margin
                // edge and spans the padded height.
                int right = child.getLeft() - params.leftMargin;
                mDivider.setBounds(right - mDivider.getIntrinsicWidth(), parent.getPaddingTop(),
                        right, parent.getHeight() - parent.getPaddingBottom());
            }
            mDivider.draw(c);
        }
    }
}
