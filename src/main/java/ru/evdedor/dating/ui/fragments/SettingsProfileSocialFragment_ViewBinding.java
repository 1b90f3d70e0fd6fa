/*
 * Binds the single RecyclerView field of a SettingsProfileSocialFragment to the profile_albums
 * view under the source root, and clears it again on unbind, which throws if called twice.
 */
package ru.evdedor.dating.ui.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

public final class SettingsProfileSocialFragment_ViewBinding implements Unbinder {
  private SettingsProfileSocialFragment target;

  public SettingsProfileSocialFragment_ViewBinding(SettingsProfileSocialFragment target, View source) {
    this.target = target;

    target.profileAlbums = Utils.findRequiredViewAsType(source, R.id.profile_albums, "field 'profileAlbums'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SettingsProfileSocialFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The field is cleared through the local copy, so this.target can be reset first.
    this.target = null;

    target.profileAlbums = null;
  }
}
