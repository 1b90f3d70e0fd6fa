/*
 * Extends the enter-code binding with one text view. The parent constructor runs first and binds
 * its own fields.
 */
package ru.evdedor.dating.ui.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

public final class ConfirmBeelineSubscriptionByCodeFragment_ViewBinding extends EnterCodeFragment_ViewBinding<ConfirmBeelineSubscriptionByCodeFragment> {
  public ConfirmBeelineSubscriptionByCodeFragment_ViewBinding(ConfirmBeelineSubscriptionByCodeFragment target, View source) {
    super(target, source);

    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
  }

  @Override
  public void unbind() {
    // Captured first so the text field can still be reached and nulled after super.unbind() runs.
    ConfirmBeelineSubscriptionByCodeFragment target = this.target;

    super.unbind();
    target.text = null;
  }
}
