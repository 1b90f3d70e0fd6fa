/*
 * Extends the base alert binder. super fills the optional alert views; then the required delete
 * and complain views are found, cast to TextView and given debounced click listeners that call the
 * fragment's handlers. unbind clears both fields and both listeners.
 */
package ru.evdedor.dating.ui.fragments.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

public class ChatComplainDialogFragment_ViewBinding<T extends ChatComplainDialogFragment> extends AlertDialogFragment_ViewBinding<T> {
  private View deleteUserView;
  private View complainView;

  public ChatComplainDialogFragment_ViewBinding(final T target, View source) {
    super(target, source);

    View view;
    // The message names both the field and the method, so an exception for a missing view reports
    // both.
    view = Utils.findRequiredView(source, R.id.delete, "field 'deleteUser' and method 'onDeleteUserClick'");
    target.deleteUser = Utils.castView(view, R.id.delete, "field 'deleteUser'", TextView.class);
    deleteUserView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteUserClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.complain, "field 'complain' and method 'ocComplainClick'");
    target.complain = Utils.castView(view, R.id.complain, "field 'complain'", TextView.class);
    complainView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ocComplainClick();
      }
    });
  }

  @Override
  public void unbind() {
    // target is read before super.unbind nulls this.target. super also throws on a second unbind,
    // so the clearing below runs only once.
    T target = this.target;

    super.unbind();

    target.deleteUser = null;
    target.complain = null;

    deleteUserView.setOnClickListener(null);
    deleteUserView = null;
    complainView.setOnClickListener(null);
    complainView = null;
  }
}
