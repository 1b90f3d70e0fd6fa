/*
 * Connects a ConnectEnterCodeFragment to its inflated layout. The constructor looks up the resend
 * view and stores it in the fragment's activationCodeResendView field. It also routes clicks on
 * that view and on the enter_other_msisdn view to fragment methods. unbind() reverses all of this
 * and may run only once per instance, so it must follow the constructor.
 */
package ru.evdedor.dating.ui.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

public final class ConnectEnterCodeFragment_ViewBinding implements Unbinder {
  private ConnectEnterCodeFragment target;

  /**
   * Kept only so unbind() can detach the listener. The listener captures target, so while it stays
   * set the view keeps the fragment reachable.
   */
  private View view2131296303;

  private View view2131296478;

  public ConnectEnterCodeFragment_ViewBinding(final ConnectEnterCodeFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.activation_code_resend, "field 'activationCodeResendView' and method 'activationCodeResendClick'");
    target.activationCodeResendView = Utils.castView(view, R.id.activation_code_resend, "field 'activationCodeResendView'", TextView.class);
    view2131296303 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.activationCodeResendClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.enter_other_msisdn, "method 'enterOtherMsisdn$app_beelineRelease'");
    view2131296478 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.enterOtherMsisdn$app_beelineRelease(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ConnectEnterCodeFragment target = this.target;
    // A second call finds target already null and throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.activationCodeResendView = null;

    view2131296303.setOnClickListener(null);
    view2131296303 = null;
    view2131296478.setOnClickListener(null);
    view2131296478 = null;
  }
}
