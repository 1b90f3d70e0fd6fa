package ru.evdedor.dating.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Empty space of the given height in pixels above the first item of a vertical list.
 */
public class StartOffsetItemDecoration extends RecyclerView.ItemDecoration {

    private final int mOffset;

    public StartOffsetItemDecoration(int offset) {
        mOffset = offset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = mOffset;
        }
    }
}
