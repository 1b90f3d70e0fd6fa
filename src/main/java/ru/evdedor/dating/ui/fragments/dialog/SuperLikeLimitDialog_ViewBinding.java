/*
 * Binds SuperLikeLimitDialog by injecting the time text into timeView and routing clicks on the
 * next view to onNextClick. unbind clears the field and the listener, and it fails on a second
 * call.
 */
package ru.evdedor.dating.ui.fragments.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.login.R;

public final class SuperLikeLimitDialog_ViewBinding implements Unbinder {
  private SuperLikeLimitDialog target;

  private View view2131624229;

  public SuperLikeLimitDialog_ViewBinding(final SuperLikeLimitDialog target, View source) {
    this.target = target;

    View view;
    // Throws unless the view exists and is a TextView. The dialog writes its time text through
    // this field.
    target.timeView = Utils.findRequiredViewAsType(source, R.id.time, "field 'timeView'", TextView.class);
    // The description names only the method, because this view is kept solely so its listener can
    // be removed in unbind.
    view = Utils.findRequiredView(source, com.beeline.oneplusone.client.R.id.next, "method 'onNextClick'");
    view2131624229 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClick();
      }
    });
  }

  @Override
  public void unbind() {
    SuperLikeLimitDialog target = this.target;
    // The local copy lets target be cleared before the field, so a repeated unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.timeView = null;

    // Detaching the listener stops late clicks from calling onNextClick on an unbound dialog.
    view2131624229.setOnClickListener(null);
    view2131624229 = null;
  }
}
