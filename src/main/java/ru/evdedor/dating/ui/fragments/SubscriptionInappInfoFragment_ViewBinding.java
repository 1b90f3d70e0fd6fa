/*
 * Binds the price text and subscription info text of SubscriptionInappInfoFragment to its fields
 * and sets them to null on unbind.
 */
package ru.evdedor.dating.ui.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

public final class SubscriptionInappInfoFragment_ViewBinding implements Unbinder {
  private SubscriptionInappInfoFragment target;

  public SubscriptionInappInfoFragment_ViewBinding(SubscriptionInappInfoFragment target, View source) {
    this.target = target;

    // Both views are required; a missing id or a view that is not a TextView makes the constructor
    // throw.
    target.priceText = Utils.findRequiredViewAsType(source, R.id.agreement_text_price, "field 'priceText'", TextView.class);
    target.subscriptionInfo = Utils.findRequiredViewAsType(source, R.id.subscription_info, "field 'subscriptionInfo'", TextView.class);
  }

  @Override
  public void unbind() {
    SubscriptionInappInfoFragment target = this.target;
    // Calling unbind twice throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.priceText = null;
    target.subscriptionInfo = null;
  }
}
