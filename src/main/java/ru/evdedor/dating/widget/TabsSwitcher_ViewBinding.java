/*
 * Binds the TabsSwitcher's left and right buttons: each is stored as a TextView field and given a
 * debounced click listener that calls leftButtonClick or rightButtonClick on the target. Unbind
 * nulls the fields and removes both listeners through references the binding keeps for that
 * purpose.
 */
package ru.evdedor.dating.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

public final class TabsSwitcher_ViewBinding implements Unbinder {
  private TabsSwitcher target;

  private View leftButtonView;

  private View rightButtonView;

  public TabsSwitcher_ViewBinding(final TabsSwitcher target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.left_button, "field 'leftButton' and method 'leftButtonClick'");
    // The view is found once and reused for both the field and the listener; castView throws if it
    // is not a TextView.
    target.leftButton = Utils.castView(view, R.id.left_button, "field 'leftButton'", TextView.class);
    leftButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.leftButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.right_button, "field 'rightButton' and method 'rightButtonClick'");
    target.rightButton = Utils.castView(view, R.id.right_button, "field 'rightButton'", TextView.class);
    rightButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rightButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    TabsSwitcher target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.leftButton = null;
    target.rightButton = null;

    // Listeners are removed through the binding's own references because the target's fields were
    // already nulled above.
    leftButtonView.setOnClickListener(null);
    leftButtonView = null;
    rightButtonView.setOnClickListener(null);
    rightButtonView = null;
  }
}
