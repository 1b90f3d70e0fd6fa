/*
 * Extends the base alert binding so it also binds mReasonRadioGroup to the view with id reason;
 * unbind runs the parent's unbind first and then clears that field.
 */
package ru.evdedor.dating.ui.fragments.dialog;

import android.view.View;
import android.widget.RadioGroup;

import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

public class HeartBanDialogFragment_ViewBinding<T extends HeartBanDialogFragment> extends AlertDialogFragment_ViewBinding<T> {
  public HeartBanDialogFragment_ViewBinding(T target, View source) {
    super(target, source);

    target.mReasonRadioGroup = Utils.findRequiredViewAsType(source, R.id.reason, "field 'mReasonRadioGroup'", RadioGroup.class);
  }

  @Override
  public void unbind() {
    T target = this.target;

    super.unbind();
    target.mReasonRadioGroup = null;
  }
}
