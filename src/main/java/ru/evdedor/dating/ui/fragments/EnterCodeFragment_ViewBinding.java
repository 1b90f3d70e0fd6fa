/*
 * Binds an EnterCodeFragment, or any subclass through the type parameter T, to its code-entry
 * layout: the code field, the activation time label and the resend view, whose clicks call
 * activationCodeResendClick. The class is public and non-final with a protected target, which lets
 * a subclass binding extend it and read the same fragment. unbind() nulls the three fields, then
 * drops the resend listener, and throws if already run.
 */
package ru.evdedor.dating.ui.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

public class EnterCodeFragment_ViewBinding<T extends EnterCodeFragment> implements Unbinder {
  protected T target;

  private View view2131296303;

  public EnterCodeFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.activationCodeView = Utils.findRequiredViewAsType(source, R.id.activation_code, "field 'activationCodeView'", EditText.class);
    target.activationTime = Utils.findRequiredViewAsType(source, R.id.activation_time, "field 'activationTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.activation_code_resend, "field 'activationCodeResendView' and method 'activationCodeResendClick'");
    target.activationCodeResendView = view;
    view2131296303 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.activationCodeResendClick();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.activationCodeView = null;
    target.activationTime = null;
    target.activationCodeResendView = null;

    view2131296303.setOnClickListener(null);
    view2131296303 = null;
  }
}
