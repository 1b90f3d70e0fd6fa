package ru.evdedor.dating.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * In a full-screen window adjustResize does not shrink the content when the soft keyboard opens
 * (Android issue 5497). This keeps the activity's content view as tall as the visible part of the
 * window, so the keyboard never covers it.
 */
public final class AndroidBug5497Workaround {

    private final View mContent;
    private int mLastHeight;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        ViewGroup frame = activity.findViewById(android.R.id.content);
        mContent = frame.getChildAt(0);
        mContent.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        fitToVisibleFrame();
                    }
                });
    }

    private void fitToVisibleFrame() {
        Rect visible = new Rect();
        mContent.getWindowVisibleDisplayFrame(visible);
        int[] location = new int[2];
        mContent.getLocationInWindow(location);
        int height = visible.bottom - location[1];
        if (height > 0 && height != mLastHeight) {
            mLastHeight = height;
            mContent.getLayoutParams().height = height;
            mContent.requestLayout();
        }
    }
}
