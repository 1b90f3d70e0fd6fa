/*
 * Fills the signInCondition and phoneNumberView fields of a ConnectEnterMsisdnFragment from the
 * given layout. It fails with Butterknife's IllegalStateException if either view is absent or of
 * the wrong type. unbind() nulls both fields again and throws if called a second time.
 */
package ru.evdedor.dating.ui.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

import ru.evdedor.dating.widget.MaskedEditText;

public final class ConnectEnterMsisdnFragment_ViewBinding implements Unbinder {
  private ConnectEnterMsisdnFragment target;

  public ConnectEnterMsisdnFragment_ViewBinding(ConnectEnterMsisdnFragment target, View source) {
    this.target = target;

    target.signInCondition = Utils.findRequiredViewAsType(source, R.id.terms_of_use, "field 'signInCondition'", TextView.class);
    target.phoneNumberView = Utils.findRequiredViewAsType(source, R.id.connect_phone_number, "field 'phoneNumberView'", MaskedEditText.class);
  }

  @Override
  public void unbind() {
    ConnectEnterMsisdnFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.signInCondition = null;
    target.phoneNumberView = null;
  }
}
