/*
 * Attaches debouncing click listeners to the first_discussion_view and first_discussion_create
 * views, so each tap calls the matching handler on the fragment. No field of the fragment is
 * assigned. unbind removes both listeners and then drops the target.
 */
package ru.evdedor.dating.ui.fragments.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

public final class FirstDiscussionDialogFragment_ViewBinding implements Unbinder {
  private FirstDiscussionDialogFragment target;

  /**
   * Kept only so unbind can remove its listener; the fragment has no field for this view.
   */
  private View firstDiscussionView;

  private View firstDiscussionCreateView;

  public FirstDiscussionDialogFragment_ViewBinding(final FirstDiscussionDialogFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.first_discussion_view, "method 'onFirstDiscussionViewClick'");
    firstDiscussionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFirstDiscussionViewClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.first_discussion_create, "method 'onFirstDiscussionCreateClick'");
    firstDiscussionCreateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFirstDiscussionCreateClick();
      }
    });
  }

  @Override
  public void unbind() {
    // The target is nulled last, so an unbind after a completed one throws here and never reaches
    // the view fields that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    firstDiscussionView.setOnClickListener(null);
    firstDiscussionView = null;
    firstDiscussionCreateView.setOnClickListener(null);
    firstDiscussionCreateView = null;

    target = null;
  }
}
