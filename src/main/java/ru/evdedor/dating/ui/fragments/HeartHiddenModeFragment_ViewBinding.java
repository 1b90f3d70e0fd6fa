/*
 * Assigns the photo ImageView and the hiddenMode switch from the inflated view to the fragment's
 * fields, going through findRequiredViewAsType for each. unbind nulls those fields and the stored
 * target.
 */
package ru.evdedor.dating.ui.fragments;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

public class HeartHiddenModeFragment_ViewBinding<T extends HeartHiddenModeFragment> implements Unbinder {
  protected T target;

  public HeartHiddenModeFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.photoView = Utils.findRequiredViewAsType(source, R.id.photo, "field 'photoView'", ImageView.class);
    target.hiddenModeView = Utils.findRequiredViewAsType(source, R.id.hiddenMode, "field 'hiddenModeView'", SwitchCompat.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.photoView = null;
    target.hiddenModeView = null;

    this.target = null;
  }
}
