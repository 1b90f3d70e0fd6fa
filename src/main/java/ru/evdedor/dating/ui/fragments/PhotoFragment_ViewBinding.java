/*
 * Binds the zoomable PhotoView of a single-photo fragment and nulls it on unbind.
 */
package ru.evdedor.dating.ui.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;
import uk.co.senab.photoview.PhotoView;

public final class PhotoFragment_ViewBinding implements Unbinder {
  private PhotoFragment target;

  public PhotoFragment_ViewBinding(PhotoFragment target, View source) {
    this.target = target;

    // The view with id photoView must be a PhotoView from the photoview library, not a plain
    // ImageView, or binding throws.
    target.photoView = Utils.findRequiredViewAsType(source, R.id.photoView, "field 'photoView'", PhotoView.class);
  }

  @Override
  public void unbind() {
    PhotoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.photoView = null;
  }
}
