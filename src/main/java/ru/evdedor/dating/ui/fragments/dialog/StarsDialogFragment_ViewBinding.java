/*
 * Injects the StarsView into StarsDialogFragment.starsView and sets up no click handlers, so
 * unbind only drops that field after guarding against a repeated call.
 */
package ru.evdedor.dating.ui.fragments.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

import ru.evdedor.dating.widget.StarsView;

public final class StarsDialogFragment_ViewBinding implements Unbinder {
  private StarsDialogFragment target;

  public StarsDialogFragment_ViewBinding(StarsDialogFragment target, View source) {
    this.target = target;

    // Throws if R.id.stars is missing or is not a StarsView.
    target.starsView = Utils.findRequiredViewAsType(source, R.id.stars, "field 'starsView'", StarsView.class);
  }

  @Override
  public void unbind() {
    StarsDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.starsView = null;
  }
}
