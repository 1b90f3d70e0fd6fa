/*
 * Binds the premium access switch and the two text views of SubscriptionWriteoffInfoFragment, with
 * no click handlers, and sets them to null on unbind.
 */
package ru.evdedor.dating.ui.fragments;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

public final class SubscriptionWriteoffInfoFragment_ViewBinding implements Unbinder {
  private SubscriptionWriteoffInfoFragment target;

  public SubscriptionWriteoffInfoFragment_ViewBinding(SubscriptionWriteoffInfoFragment target,
      View source) {
    this.target = target;

    // The view must be a SwitchCompat or the lookup throws; the price and info texts use the same
    // ids as the in-app info binding.
    target.premiumAccessSwitch = Utils.findRequiredViewAsType(source, R.id.premium_access_switch, "field 'premiumAccessSwitch'", SwitchCompat.class);
    target.priceText = Utils.findRequiredViewAsType(source, R.id.agreement_text_price, "field 'priceText'", TextView.class);
    target.subscriptionInfo = Utils.findRequiredViewAsType(source, R.id.subscription_info, "field 'subscriptionInfo'", TextView.class);
  }

  @Override
  public void unbind() {
    SubscriptionWriteoffInfoFragment target = this.target;
    // A repeated unbind throws here, since the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.premiumAccessSwitch = null;
    target.priceText = null;
    target.subscriptionInfo = null;
  }
}
