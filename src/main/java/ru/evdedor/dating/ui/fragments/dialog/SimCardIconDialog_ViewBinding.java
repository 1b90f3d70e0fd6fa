/*
 * Binds SimCardIconDialog's text field and sends next-button taps to its onNextClick through a
 * debouncing listener; unbind clears both, and calling it a second time throws.
 */
package ru.evdedor.dating.ui.fragments.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

public final class SimCardIconDialog_ViewBinding implements Unbinder {
  private SimCardIconDialog target;

  private View viewNextButton;

  public SimCardIconDialog_ViewBinding(final SimCardIconDialog target, View source) {
    this.target = target;

    View view;
    // If the layout has no view with this id, or the view is not a TextView, binding fails with an
    // error that names field 'text'.
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
    view = Utils.findRequiredView(source, R.id.next_button, "method 'onNextClick'");
    viewNextButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClick();
      }
    });
  }

  @Override
  public void unbind() {
    SimCardIconDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text = null;

    viewNextButton.setOnClickListener(null);
    viewNextButton = null;
  }
}
