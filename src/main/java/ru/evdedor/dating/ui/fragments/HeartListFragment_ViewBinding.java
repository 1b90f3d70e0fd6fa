/*
 * Binds the swipeView found in the inflated view to the fragment's field and nulls it again on
 * unbind. A second unbind throws because the target has already been cleared.
 */
package ru.evdedor.dating.ui.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;
import com.lorentzos.flingswipe.SwipeFlingAdapterView;

public class HeartListFragment_ViewBinding<T extends HeartListFragment> implements Unbinder {
  protected T target;

  public HeartListFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.swipeView = Utils.findRequiredViewAsType(source, R.id.swipeView, "field 'swipeView'", SwipeFlingAdapterView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.swipeView = null;

    this.target = null;
  }
}
