/*
 * Binds the fragment's photo image view from its layout and clears it on unbind.
 */
package ru.evdedor.dating.ui.fragments;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

public final class ChoosePhotoConfirmFragment_ViewBinding implements Unbinder {
  private ChoosePhotoConfirmFragment target;

  public ChoosePhotoConfirmFragment_ViewBinding(ChoosePhotoConfirmFragment target, View source) {
    this.target = target;

    // Throws if the layout has no photoView or if that view is not an ImageView.
    target.mPhotoView = Utils.findRequiredViewAsType(source, R.id.photoView, "field 'mPhotoView'", ImageView.class);
  }

  @Override
  public void unbind() {
    ChoosePhotoConfirmFragment target = this.target;
    // Target is nulled just below, so a second unbind throws here instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPhotoView = null;
  }
}
