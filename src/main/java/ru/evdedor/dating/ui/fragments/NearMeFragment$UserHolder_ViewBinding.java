/*
 * Binds one nearby-user row's age, name, online, photo and super-like views, all as typed lookups,
 * and nulls them on unbind.
 */
package ru.evdedor.dating.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

public final class NearMeFragment$UserHolder_ViewBinding implements Unbinder {
  private NearMeFragment.UserHolder target;

  public NearMeFragment$UserHolder_ViewBinding(NearMeFragment.UserHolder target, View source) {
    this.target = target;

    // Each lookup searches source on its own, so the order is free. Age and name must be TextViews
    // and the other three ImageViews; otherwise construction throws IllegalStateException.
    target.age = Utils.findRequiredViewAsType(source, R.id.age, "field 'age'", TextView.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameView'", TextView.class);
    target.onlineView = Utils.findRequiredViewAsType(source, R.id.online, "field 'onlineView'", ImageView.class);
    target.photoView = Utils.findRequiredViewAsType(source, R.id.photo, "field 'photoView'", ImageView.class);
    target.superLikeView = Utils.findRequiredViewAsType(source, R.id.super_like, "field 'superLikeView'", ImageView.class);
  }

  @Override
  public void unbind() {
    NearMeFragment.UserHolder target = this.target;
    // Target is nulled after this check, so calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.age = null;
    target.nameView = null;
    target.onlineView = null;
    target.photoView = null;
    target.superLikeView = null;
  }
}
