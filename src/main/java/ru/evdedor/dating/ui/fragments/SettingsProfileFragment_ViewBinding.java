/*
 * Extends the ProfileFragment binding for a SettingsProfileFragment. After the base constructor
 * binds the shared profile views, it fills four more fields and forwards debounced taps on the
 * connect view to onProfileInstagramConnectClick. unbind lets the base class clear its part first,
 * then clears these fields and the listener.
 */
package ru.evdedor.dating.ui.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

public class SettingsProfileFragment_ViewBinding<T extends SettingsProfileFragment> extends ProfileFragment_ViewBinding<T> {
  /**
   * Kept only so unbind can remove the connect view's listener.
   */
  private View view2131296646;

  public SettingsProfileFragment_ViewBinding(final T target, View source) {
    super(target, source);

    View view;
    target.publicTitleView = Utils.findRequiredViewAsType(source, R.id.public_title, "field 'publicTitleView'", TextView.class);
    target.instagramConnectLayout = Utils.findRequiredView(source, R.id.profile_instagram_connect_layout, "field 'instagramConnectLayout'");
    target.instagramGalleryView = Utils.findRequiredViewAsType(source, R.id.profile_instagram_gallery, "field 'instagramGalleryView'", RecyclerView.class);
    target.instagramTitleView = Utils.findRequiredViewAsType(source, R.id.profile_instagram_title, "field 'instagramTitleView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.profile_instagram_connect, "method 'onProfileInstagramConnectClick'");
    view2131296646 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProfileInstagramConnectClick();
      }
    });
  }

  @Override
  public void unbind() {
    // target is copied to a local before super.unbind, so the fields below are still cleared on
    // that same fragment whatever the base class does with the shared field.
    T target = this.target;
    super.unbind();

    target.publicTitleView = null;
    target.instagramConnectLayout = null;
    target.instagramGalleryView = null;
    target.instagramTitleView = null;

    view2131296646.setOnClickListener(null);
    view2131296646 = null;
  }
}
