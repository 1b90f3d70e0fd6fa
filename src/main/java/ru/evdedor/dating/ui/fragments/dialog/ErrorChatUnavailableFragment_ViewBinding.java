/*
 * Generated binding that sets the fragment's errorTitle to the TextView with id text; unbind
 * clears that field.
 */
package ru.evdedor.dating.ui.fragments.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.login.R;

public final class ErrorChatUnavailableFragment_ViewBinding implements Unbinder {
  private ErrorChatUnavailableFragment target;

  public ErrorChatUnavailableFragment_ViewBinding(ErrorChatUnavailableFragment target, View source) {
    this.target = target;

    target.errorTitle = Utils.findRequiredViewAsType(source, R.id.text, "field 'errorTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    ErrorChatUnavailableFragment target = this.target;
    // The target reference is nulled just below on the first call, so a second unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.errorTitle = null;
  }
}
