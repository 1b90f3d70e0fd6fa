/*
 * Binds the confirm dialog's title, message, left and right text views onto the target after the
 * parent alert binding has run. It also sends taps on the left and right views to the target's
 * onLeftClick and ocRightClick through debouncing listeners. unbind undoes the work in a fixed
 * order: the parent binding first, then the four fields, then the two listeners.
 */
package ru.evdedor.dating.ui.fragments.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.login.R;

public class ConfirmDialogFragment_ViewBinding<T extends ConfirmDialogFragment> extends AlertDialogFragment_ViewBinding<T> {
  /**
   * Kept only so unbind can detach the click listener; the target's left field, which points at
   * the same view, is cleared separately.
   */
  private View leftView;

  private View rightView;

  public ConfirmDialogFragment_ViewBinding(final T target, View source) {
    super(target, source);

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.message = Utils.findRequiredViewAsType(source, android.support.design.R.id.message, "field 'message'", TextView.class);
    View view = Utils.findRequiredView(source, R.id.left, "field 'left' and method 'onLeftClick'");
    target.left = Utils.castView(view, R.id.left, "field 'left'", TextView.class);
    leftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLeftClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.right, "field 'right' and method 'ocRightClick'");
    target.right = Utils.castView(view, R.id.right, "field 'right'", TextView.class);
    rightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ocRightClick();
      }
    });
  }

  @Override
  public void unbind() {
    // Local copy taken before super.unbind() so the target's own fields can still be cleared after
    // the parent has run.
    T target = this.target;

    super.unbind();
    target.title = null;
    target.message = null;
    target.left = null;
    target.right = null;

    leftView.setOnClickListener(null);
    leftView = null;
    rightView.setOnClickListener(null);
    rightView = null;
  }
}
