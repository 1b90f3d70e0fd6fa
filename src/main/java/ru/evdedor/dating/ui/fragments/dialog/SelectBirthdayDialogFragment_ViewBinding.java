/*
 * Binds SelectBirthdayDialogFragment. It injects the DatePicker into mDateView, sends clicks on
 * done_button to doneClick and clicks on btnCancel to cancelClick. unbind first clears target, so
 * a repeated call throws, and then removes the field and both listeners.
 */
package ru.evdedor.dating.ui.fragments.dialog;

import android.view.View;
import android.widget.DatePicker;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

public final class SelectBirthdayDialogFragment_ViewBinding implements Unbinder {
  private SelectBirthdayDialogFragment target;

  private View view2131624378;

  private View view2131624222;

  public SelectBirthdayDialogFragment_ViewBinding(final SelectBirthdayDialogFragment target,
      View source) {
    this.target = target;

    View view;
    // Throws unless welcome_step_date_picker exists and is a DatePicker. The fragment reads the
    // chosen date through this field.
    target.mDateView = Utils.findRequiredViewAsType(source, R.id.welcome_step_date_picker, "field 'mDateView'", DatePicker.class);
    // Lookups are scoped to this dialog's own view, so reusing btnCancel from another dialog's
    // layout causes no clash.
    view = Utils.findRequiredView(source, R.id.done_button, "method 'doneClick'");
    view2131624378 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doneClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCancel, "method 'cancelClick'");
    view2131624222 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelClick();
      }
    });
  }

  @Override
  public void unbind() {
    SelectBirthdayDialogFragment target = this.target;
    // Guard against a second unbind; the local variable keeps access to the fragment after the
    // field has been nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the picker reference so the fragment does not hold the view after unbinding.
    target.mDateView = null;

    view2131624378.setOnClickListener(null);
    view2131624378 = null;
    view2131624222.setOnClickListener(null);
    view2131624222 = null;
  }
}
