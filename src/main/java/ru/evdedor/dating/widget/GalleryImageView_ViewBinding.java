/*
 * Fills a GalleryImageView's photo, add-photo and edit-photo fields from the inflated layout and
 * releases all three on unbind.
 */
package ru.evdedor.dating.widget;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

public final class GalleryImageView_ViewBinding implements Unbinder {
  private GalleryImageView target;

  public GalleryImageView_ViewBinding(GalleryImageView target, View source) {
    this.target = target;

    target.photoView = Utils.findRequiredViewAsType(source, R.id.gallery_image_photo, "field 'photoView'", ImageView.class);
    // The add and edit controls only have to exist under their ids, with no required view type,
    // while the photo must be an ImageView.
    target.addPhotoView = Utils.findRequiredView(source, R.id.gallery_image_add_photo, "field 'addPhotoView'");
    target.editPhotoView = Utils.findRequiredView(source, R.id.gallery_image_edit_photo, "field 'editPhotoView'");
  }

  @Override
  public void unbind() {
    GalleryImageView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes any later unbind call throw instead of clearing twice.
    this.target = null;

    target.photoView = null;
    target.addPhotoView = null;
    target.editPhotoView = null;
  }
}
