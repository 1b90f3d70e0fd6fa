/*
 * ButterKnife binding for SpamDialogFragment: the next button is wired to onNextClick through a
 * debouncing listener that ignores rapid repeat taps.
 */
package ru.evdedor.dating.ui.fragments.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

public final class SpamDialogFragment_ViewBinding implements Unbinder {
  private SpamDialogFragment target;

  private View viewNextButton;

  public SpamDialogFragment_ViewBinding(final SpamDialogFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.next_button, "method 'onNextClick'");
    viewNextButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClick();
      }
    });
  }

  /**
   * After the first call, target is null, so any later unbind throws; dropping the click listener
   * keeps the button view from pointing at the fragment.
   */
  @Override
  public void unbind() {
    SpamDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    viewNextButton.setOnClickListener(null);
    viewNextButton = null;
  }
}
