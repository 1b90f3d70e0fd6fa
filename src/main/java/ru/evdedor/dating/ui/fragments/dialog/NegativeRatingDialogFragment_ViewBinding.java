/*
 * Routes clicks on the cancel and done views of NegativeRatingDialogFragment to its no-argument
 * onCancelClick and onDoneClick methods. The two views are kept only so that unbind can detach
 * their listeners.
 */
package ru.evdedor.dating.ui.fragments.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

public final class NegativeRatingDialogFragment_ViewBinding implements Unbinder {
  private NegativeRatingDialogFragment target;

  private View view7f0c00a4;

  private View view7f0c00a3;

  public NegativeRatingDialogFragment_ViewBinding(final NegativeRatingDialogFragment target,
      View source) {
    this.target = target;

    View view;
    // This throws if the layout has no view with this id, so both ids must exist in the dialog's
    // layout.
    view = Utils.findRequiredView(source, R.id.cancel, "method 'onCancelClick'");
    view7f0c00a4 = view;
    // The debouncing listener drops a second tap that arrives before the first one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.done, "method 'onDoneClick'");
    view7f0c00a3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDoneClick();
      }
    });
  }

  @Override
  public void unbind() {
    // This guard makes a repeated unbind fail, because target is nulled at the end of the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    view7f0c00a4.setOnClickListener(null);
    view7f0c00a4 = null;
    view7f0c00a3.setOnClickListener(null);
    view7f0c00a3 = null;

    target = null;
  }
}
