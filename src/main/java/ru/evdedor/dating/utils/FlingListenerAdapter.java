package ru.evdedor.dating.utils;

import com.lorentzos.flingswipe.SwipeFlingAdapterView;

/**
 * Fling listener whose callbacks do nothing; subclasses override only the ones they need.
 * onTopCardExit and onStartReturning are not part of the library's listener, so the library never
 * calls them; they are here for subclasses that declare them.
 */
public class FlingListenerAdapter implements SwipeFlingAdapterView.onFlingListener {

    @Override
    public void removeFirstObjectInAdapter() {
    }

    @Override
    public void onLeftCardExit(Object dataObject) {
    }

    @Override
    public void onRightCardExit(Object dataObject) {
    }

    @Override
    public void onAdapterAboutToEmpty(int itemsInAdapter) {
    }

    @Override
    public void onScroll(float scrollProgressPercent) {
    }

    public void onTopCardExit(Object dataObject) {
    }

    public void onStartReturning() {
    }
}
