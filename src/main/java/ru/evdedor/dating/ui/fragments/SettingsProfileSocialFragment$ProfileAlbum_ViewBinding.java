/*
 * Binds an album section's title text and photo grid, and nulls both on unbind.
 */
package ru.evdedor.dating.ui.fragments;

import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

public final class SettingsProfileSocialFragment$ProfileAlbum_ViewBinding implements Unbinder {
  private SettingsProfileSocialFragment.ProfileAlbum target;

  public SettingsProfileSocialFragment$ProfileAlbum_ViewBinding(SettingsProfileSocialFragment.ProfileAlbum target, View source) {
    this.target = target;

    target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
    // photosView must be an android.widget.GridLayout; a support-library GridLayout is a different
    // class, so it would fail the type check and throw.
    target.photosView = Utils.findRequiredViewAsType(source, R.id.photos, "field 'photosView'", GridLayout.class);
  }

  @Override
  public void unbind() {
    SettingsProfileSocialFragment.ProfileAlbum target = this.target;
    // Target is nulled only once, so a second unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.photosView = null;
  }
}
