/*
 * getItemOffsets adds space under the item at the last adapter position of state.getItemCount(),
 * and onDraw paints the drawable into that space while that child is attached. Both use isLast, so
 * they always pick the same item.
 */
package ru.evdedor.dating.utils;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the drawable once more below the last item of a vertical list. A null drawable draws
 * nothing.
 */
public class EndOffsetItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDrawable;

    public EndOffsetItemDecoration(Drawable drawable) {
        mDrawable = drawable;
    }

    private static boolean isLast(View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // NO_POSITION is excluded so that a view being removed is not taken as last when the count
        // is zero, since -1 equals 0 - 1.
        return position != RecyclerView.NO_POSITION && position == state.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mDrawable != null && isLast(view, parent, state)) {
            outRect.bottom = mDrawable.getIntrinsicHeight();
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDrawable == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent, state)) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The drawable starts below the bottom margin: a child bottom of 400, a margin of
                // 4 and a 16px drawable give bounds 404 to 420.
                int top = child.getBottom() + params.bottomMargin;
                mDrawable.setBounds(parent.getPaddingLeft(), top,
                        parent.getWidth() - parent.getPaddingRight(), top + mDrawable.getIntrinsicHeight());
                mDrawable.draw(c);
            }
        }
    }
}
