/*
 * Routes clicks on update_button to onClickUpdate of an ErrorNeedUpdateFragment or a subclass,
 * through a debounced listener. Only the button is held, so unbind() can take back the listener,
 * which captures the fragment. It throws if the bindings were already cleared.
 */
package ru.evdedor.dating.ui.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

public class ErrorNeedUpdateFragment_ViewBinding<T extends ErrorNeedUpdateFragment> implements Unbinder {
  protected T target;

  private View view2131296832;

  public ErrorNeedUpdateFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.update_button, "method 'onClickUpdate'");
    view2131296832 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickUpdate();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    view2131296832.setOnClickListener(null);
    view2131296832 = null;
  }
}
