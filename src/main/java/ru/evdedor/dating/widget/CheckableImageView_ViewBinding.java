/*
 * Fills a CheckableImageView's imageView field from the inflated layout and clears it again on
 * unbind.
 */
package ru.evdedor.dating.widget;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

public final class CheckableImageView_ViewBinding implements Unbinder {
  private CheckableImageView target;

  public CheckableImageView_ViewBinding(CheckableImageView target, View source) {
    this.target = target;

    // Throws an exception naming imageView if the layout lacks this id or the child found there is
    // not an ImageView.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.checkable_image_view, "field 'imageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    CheckableImageView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
  }
}
