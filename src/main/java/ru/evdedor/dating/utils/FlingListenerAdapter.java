/*
 * Base for SwipeFlingAdapterView listeners: all seven fling callbacks have empty bodies, so a
 * subclass overrides only the events it handles.
 */
package ru.evdedor.dating.utils;

import com.lorentzos.flingswipe.SwipeFlingAdapterView;

/**
 * Fling listener whose callbacks do nothing; subclasses override only the ones they need.
 */
public class FlingListenerAdapter implements SwipeFlingAdapterView.onFlingListener {

    /**
     * Empty here, so the adapter's data is left untouched unless a subclass removes the exited
     * item.
     */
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

    @Override
    public void onTopCardExit(Object dataObject) {
    }

    @Override
    public void onStartReturning() {
    }
}
