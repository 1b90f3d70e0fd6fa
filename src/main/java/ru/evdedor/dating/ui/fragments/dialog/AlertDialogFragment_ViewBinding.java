/*
 * Fills AlertDialogFragment's five views from the inflated layout and nulls them on unbind. It is
 * generic in T so that subclass binders such as ChatComplainDialogFragment_ViewBinding can extend
 * it and reach their own fields through target.
 */
package ru.evdedor.dating.ui.fragments.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.login.R;

public class AlertDialogFragment_ViewBinding<T extends AlertDialogFragment> implements Unbinder {
  protected T target;

  public AlertDialogFragment_ViewBinding(T target, View source) {
    this.target = target;

    // findOptionalViewAsType returns null when the id is absent, matching the @Nullable fields.
    // btnClose is a plain View, so findViewById is used for it directly.
    target.title = Utils.findOptionalViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.text = Utils.findOptionalViewAsType(source, R.id.text, "field 'text'", TextView.class);
    target.btnCancel = Utils.findOptionalViewAsType(source, com.beeline.oneplusone.client.R.id.btnCancel, "field 'btnCancel'", TextView.class);
    target.btnOk = Utils.findOptionalViewAsType(source, com.beeline.oneplusone.client.R.id.btnOk, "field 'btnOk'", TextView.class);
    target.btnClose = source.findViewById(com.beeline.oneplusone.client.R.id.btnClose);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.text = null;
    target.btnCancel = null;
    target.btnOk = null;
    target.btnClose = null;
  }
}
