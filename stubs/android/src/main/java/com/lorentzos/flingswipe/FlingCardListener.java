// Stand-in for the swipecards library (fork) the deck was written for (com.lorentzos.flingswipe):
// the touch handler of the deck's top card. The card follows the finger, tilting with the sideways
// drag. Let go past a third of its width it flies out to that side (unless that side is disabled),
// pulled up past a quarter of its height it reports a top exit and stays in the deck; otherwise it
// springs back. A touch that never moved past the touch slop is a tap on the card.
package com.lorentzos.flingswipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class FlingCardListener implements View.OnTouchListener {

    private static final float MAX_ROTATION = 15f;
    private static final int ANIMATION_DURATION = 200;

    private final SwipeFlingAdapterView mParent;
    private final View mCard;
    private final Object mDataObject;
    private final int mTouchSlop;

    private float mDownX;
    private float mDownY;
    private boolean mDragging;
    private boolean mFlying;
    private boolean mLeftDisabled;
    private boolean mRightDisabled;

    FlingCardListener(SwipeFlingAdapterView parent, View card, Object dataObject) {
        mParent = parent;
        mCard = card;
        mDataObject = dataObject;
        mTouchSlop = ViewConfiguration.get(card.getContext()).getScaledTouchSlop();
    }

    public void disableLeft() {
        mLeftDisabled = true;
    }

    public void disableRight() {
        mRightDisabled = true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mFlying) {
            return true;
        }
        // Raw coordinates: the card moves under the finger, so its own coordinates would shift.
        float dx = event.getRawX() - mDownX;
        float dy = event.getRawY() - mDownY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                mDragging = false;
                // A scrolling parent (pager, list) must not take the drag away from the card.
                mParent.requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.hypot(dx, dy) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    mCard.setTranslationX(dx);
                    mCard.setTranslationY(dy);
                    mCard.setRotation(MAX_ROTATION * dx / mCard.getWidth());
                    mParent.mFlingListener.onScroll(Math.max(-1f, Math.min(1f, dx / thresholdX())));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!mDragging) {
                    mParent.mOnItemClickListener.onItemClicked(0, mDataObject, event.getX(), event.getY());
                } else if (dx < -thresholdX() && !mLeftDisabled) {
                    flyOut(-1);
                } else if (dx > thresholdX() && !mRightDisabled) {
                    flyOut(1);
                } else if (-dy > mCard.getHeight() / 4f && -dy > Math.abs(dx)) {
                    springBack();
                    mParent.mFlingListener.onTopCardExit(mDataObject);
                } else {
                    springBack();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    springBack();
                }
                return true;
        }
        return false;
    }

    private float thresholdX() {
        return mCard.getWidth() / 3f;
    }

    private void springBack() {
        mCard.animate().translationX(0).translationY(0).rotation(0).setDuration(ANIMATION_DURATION).start();
        mParent.mFlingListener.onScroll(0);
    }

    /**
     * side is -1 for left, 1 for right. The listener hears of the exit once the card is off the deck.
     */
    private void flyOut(final int side) {
        mFlying = true;
        mCard.animate()
            .translationX(side * (mParent.getWidth() + mCard.getWidth()))
            .rotation(side * 2 * MAX_ROTATION)
            .setDuration(ANIMATION_DURATION)
            .setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (side < 0) {
                        mParent.mFlingListener.onLeftCardExit(mDataObject);
                    } else {
                        mParent.mFlingListener.onRightCardExit(mDataObject);
                    }
                    mParent.mFlingListener.removeFirstObjectInAdapter();
                }
            })
            .start();
    }
}
