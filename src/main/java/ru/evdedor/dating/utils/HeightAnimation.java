/*
 * Each frame sets the view's layout height between two pixel values and requests layout so the
 * parent reflows.
 */
package ru.evdedor.dating.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's layout height from one pixel value to another.
 */
public class HeightAnimation extends Animation {

    private final View mView;
    private final int mFrom;
    private final int mTo;

    public HeightAnimation(View view, int from, int to) {
        mView = view;
        mFrom = from;
        mTo = to;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // From 0 to 200 at interpolatedTime 0.25 gives 50; the cast truncates, and an mFrom above
        // mTo shrinks the view.
        mView.getLayoutParams().height = (int) (mFrom + (mTo - mFrom) * interpolatedTime);
        mView.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
