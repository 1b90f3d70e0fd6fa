/*
 * Binds PositiveRatingDialogFragment. It injects the StarsView into the fragment's starsView
 * field, then routes the cancel and done clicks to onCancelClick and onDoneClick. unbind reverses
 * the field injection and both listeners, and it fails if it is called twice.
 */
package ru.evdedor.dating.ui.fragments.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

import ru.evdedor.dating.widget.StarsView;

public final class PositiveRatingDialogFragment_ViewBinding implements Unbinder {
  private PositiveRatingDialogFragment target;

  private View view7f0c00a4;

  private View view7f0c00a3;

  public PositiveRatingDialogFragment_ViewBinding(final PositiveRatingDialogFragment target,
      View source) {
    this.target = target;

    View view;
    // Assigned directly into the fragment, so starsView must stay non-private. The lookup throws
    // if R.id.stars is missing or is not a StarsView.
    target.starsView = Utils.findRequiredViewAsType(source, R.id.stars, "field 'starsView'", StarsView.class);
    view = Utils.findRequiredView(source, R.id.cancel, "method 'onCancelClick'");
    view7f0c00a4 = view;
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
    // The local copy lets this.target be cleared first, so a repeated unbind meets null and
    // throws, while the lines below still reach the fragment.
    PositiveRatingDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the injected field so the fragment no longer holds the view after unbinding.
    target.starsView = null;

    view7f0c00a4.setOnClickListener(null);
    view7f0c00a4 = null;
    view7f0c00a3.setOnClickListener(null);
    view7f0c00a3 = null;
  }
}
