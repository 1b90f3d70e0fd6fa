/*
 * Wires a StarsView's five star children from the inflated layout: each gets a debounced click
 * listener that hands the clicked star to onStarViewClick, and all five are gathered into the
 * starViews list. The binding keeps its own reference to each star so unbind can remove the
 * listeners, which has to happen before those references are nulled.
 */
package ru.evdedor.dating.widget;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

public final class StarsView_ViewBinding implements Unbinder {
  private StarsView target;

  /**
   * Held only so unbind can detach the click listener; starView2 through starView5 follow the same
   * pattern.
   */
  private View starView1;

  private View starView2;

  private View starView3;

  private View starView4;

  private View starView5;

  public StarsView_ViewBinding(final StarsView target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.star_view_1, "method 'onStarViewClick'");
    starView1 = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has re-enabled it, so
    // rapid repeated taps do not all reach onStarViewClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam checks that the clicked view is a StarView and throws, naming doClick and
        // onStarViewClick, if it is not, so every star id must point at a StarView.
        target.onStarViewClick(Utils.<StarView>castParam(p0, "doClick", 0, "onStarViewClick", 0, StarView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.star_view_2, "method 'onStarViewClick'");
    starView2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStarViewClick(Utils.<StarView>castParam(p0, "doClick", 0, "onStarViewClick", 0, StarView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.star_view_3, "method 'onStarViewClick'");
    starView3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStarViewClick(Utils.<StarView>castParam(p0, "doClick", 0, "onStarViewClick", 0, StarView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.star_view_4, "method 'onStarViewClick'");
    starView4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStarViewClick(Utils.<StarView>castParam(p0, "doClick", 0, "onStarViewClick", 0, StarView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.star_view_5, "method 'onStarViewClick'");
    starView5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStarViewClick(Utils.<StarView>castParam(p0, "doClick", 0, "onStarViewClick", 0, StarView.class));
      }
    });
    // Each id is looked up a second time, now as a StarView; the list keeps the ids in order, so
    // index 0 is star_view_1 and index 4 is star_view_5.
    target.starViews = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.star_view_1, "field 'starViews'", StarView.class),
        Utils.findRequiredViewAsType(source, R.id.star_view_2, "field 'starViews'", StarView.class),
        Utils.findRequiredViewAsType(source, R.id.star_view_3, "field 'starViews'", StarView.class),
        Utils.findRequiredViewAsType(source, R.id.star_view_4, "field 'starViews'", StarView.class),
        Utils.findRequiredViewAsType(source, R.id.star_view_5, "field 'starViews'", StarView.class));
  }

  @Override
  public void unbind() {
    StarsView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.starViews = null;

    // Listeners are removed while the references are still set; nulling them first would leave no
    // way to reach the views.
    starView1.setOnClickListener(null);
    starView1 = null;
    starView2.setOnClickListener(null);
    starView2 = null;
    starView3.setOnClickListener(null);
    starView3 = null;
    starView4.setOnClickListener(null);
    starView4 = null;
    starView5.setOnClickListener(null);
    starView5 = null;
  }
}
