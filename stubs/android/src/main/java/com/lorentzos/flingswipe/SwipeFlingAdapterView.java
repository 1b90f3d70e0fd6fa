// Stand-in for the swipecards library (fork) the deck was written for (com.lorentzos.flingswipe):
// a deck of up to a few cards from the adapter, adapter position 0 on top as the last child. Only the
// top card takes touches (FlingCardListener); every adapter change rebuilds the cards.
package com.lorentzos.flingswipe;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

public class SwipeFlingAdapterView extends AdapterView<Adapter> {

    public enum ReturnDirection { LEFT, RIGHT }

    public interface onFlingListener {
        void removeFirstObjectInAdapter();

        void onLeftCardExit(Object dataObject);

        void onRightCardExit(Object dataObject);

        void onTopCardExit(Object dataObject);

        void onAdapterAboutToEmpty(int itemsInAdapter);

        void onScroll(float scrollProgressPercent);

        void onStartReturning();
    }

    public interface OnItemClickListener {
        void onItemClicked(int itemPosition, Object dataObject, float x, float y);
    }

    private static final int MAX_VISIBLE = 3;

    private Adapter mAdapter;
    onFlingListener mFlingListener;
    OnItemClickListener mOnItemClickListener;
    private FlingCardListener mTopCardListener;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            resetView();
        }

        @Override
        public void onInvalidated() {
            resetView();
        }
    };

    public SwipeFlingAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mObserver);
        resetView();
    }

    @Override
    public View getSelectedView() {
        return getChildAt(getChildCount() - 1);
    }

    @Override
    public void setSelection(int position) {
    }

    public void setFlingListener(onFlingListener listener) {
        mFlingListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public FlingCardListener getTopCardListener() {
        return mTopCardListener;
    }

    /**
     * Builds the cards anew from the adapter, the card of position 0 added last so it is drawn on top.
     */
    public void resetView() {
        removeAllViewsInLayout();
        mTopCardListener = null;
        int count = mAdapter.getCount();
        for (int i = Math.min(count, MAX_VISIBLE) - 1; i >= 0; i--) {
            View card = mAdapter.getView(i, null, this);
            addViewInLayout(card, -1, card.getLayoutParams() != null ? card.getLayoutParams() : generateDefaultLayoutParams(), true);
        }
        if (count > 0) {
            mTopCardListener = new FlingCardListener(this, getChildAt(getChildCount() - 1), mAdapter.getItem(0));
            getChildAt(getChildCount() - 1).setOnTouchListener(mTopCardListener);
        }
        if (mFlingListener != null && count <= MAX_VISIBLE) {
            mFlingListener.onAdapterAboutToEmpty(count);
        }
        requestLayout();
        invalidate();
    }

    /**
     * The card just put back at position 0 of the adapter slides in from the side it left by.
     */
    public void returnUser(ReturnDirection direction) {
        View top = getChildAt(getChildCount() - 1);
        top.setTranslationX(direction == ReturnDirection.LEFT ? -getWidth() : getWidth());
        top.animate().translationX(0).setDuration(300).start();
        mFlingListener.onStartReturning();
    }

    /**
     * The top card has left the deck by other means than a fling (e.g. the caller's own animation).
     */
    public void onCardExited() {
        mFlingListener.removeFirstObjectInAdapter();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left - getPaddingLeft() - getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            View card = getChildAt(i);
            int cardLeft = getPaddingLeft() + (width - card.getMeasuredWidth()) / 2;
            card.layout(cardLeft, getPaddingTop(), cardLeft + card.getMeasuredWidth(), getPaddingTop() + card.getMeasuredHeight());
        }
    }
}
