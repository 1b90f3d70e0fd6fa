/*
 * Wires four sign-in views of a ConnectLoginFragment layout to click handlers, and stores none of
 * the views in the fragment itself. Each listener is a DebouncingOnClickListener, so once one
 * debounced click is handled, further clicks are ignored until the main thread runs the re-enable
 * step posted by that click. unbind() clears the four listeners and the held views, and may run
 * once.
 */
package ru.evdedor.dating.ui.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

public final class ConnectLoginFragment_ViewBinding implements Unbinder {
  private ConnectLoginFragment target;

  /**
   * The four view fields exist only so unbind() can remove listeners that capture the fragment.
   */
  private View view2131296738;

  private View view2131296735;

  private View view2131296737;

  private View view2131296736;

  public ConnectLoginFragment_ViewBinding(final ConnectLoginFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException, naming the handler from the description, if
    // the layout lacks the id.
    view = Utils.findRequiredView(source, R.id.signInWithVk, "method 'signInWithVkClick'");
    view2131296738 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signInWithVkClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.signInWithFb, "method 'signInWithFbClick'");
    view2131296735 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signInWithFbClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.signInWithOk, "method 'sugnInWithOkClick'");
    view2131296737 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sugnInWithOkClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.signInWithMsisdn, "method 'signInWithMsisdnClick'");
    view2131296736 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signInWithMsisdnClick();
      }
    });
  }

  @Override
  public void unbind() {
    // Unlike the other bindings, this one clears the field directly without a local copy, since no
    // fragment field needs nulling afterwards.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131296738.setOnClickListener(null);
    view2131296738 = null;
    view2131296735.setOnClickListener(null);
    view2131296735 = null;
    view2131296737.setOnClickListener(null);
    view2131296737 = null;
    view2131296736.setOnClickListener(null);
    view2131296736 = null;
  }
}
