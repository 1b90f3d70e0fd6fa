/*
 * Wires the required R.id.done view to CompleteStarsDialogFragment.OnDoneClick through a debounced
 * listener. The view is kept so that unbind can remove the listener, and because target is nulled
 * last, a second unbind throws.
 */
package ru.evdedor.dating.ui.fragments.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

public final class CompleteStarsDialogFragment_ViewBinding implements Unbinder {
  private CompleteStarsDialogFragment target;

  private View doneView;

  public CompleteStarsDialogFragment_ViewBinding(final CompleteStarsDialogFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.done, "method 'OnDoneClick'");
    doneView = view;
    // DebouncingOnClickListener ignores repeat clicks until the main thread runs again, so a quick
    // double tap calls OnDoneClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnDoneClick();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    doneView.setOnClickListener(null);
    doneView = null;

    target = null;
  }
}
