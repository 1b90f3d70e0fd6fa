/*
 * Binds one liked-me list row: its root, photo, name, date, online mark, age and show-more text.
 * unbind nulls each of them.
 */
package ru.evdedor.dating.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

public final class LikedMeListFragment$ViewHolder_ViewBinding implements Unbinder {
  private LikedMeListFragment.ViewHolder target;

  public LikedMeListFragment$ViewHolder_ViewBinding(LikedMeListFragment.ViewHolder target, View source) {
    this.target = target;

    // rootView is kept as a plain View, so the root element may be any type; every other lookup
    // casts and throws on a mismatch.
    target.rootView = Utils.findRequiredView(source, R.id.root, "field 'rootView'");
    target.photoView = Utils.findRequiredViewAsType(source, R.id.photo, "field 'photoView'", ImageView.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameView'", TextView.class);
    target.dateView = Utils.findRequiredViewAsType(source, R.id.date, "field 'dateView'", TextView.class);
    target.onlineView = Utils.findRequiredViewAsType(source, R.id.online, "field 'onlineView'", ImageView.class);
    target.age = Utils.findRequiredViewAsType(source, R.id.age, "field 'age'", TextView.class);
    // The show-more text is looked up in the same row view, so every row layout given to this
    // holder must contain it as well, or binding throws.
    target.showMoreView = Utils.findRequiredViewAsType(source, R.id.liked_me_show_more, "field 'showMoreView'", TextView.class);
  }

  @Override
  public void unbind() {
    LikedMeListFragment.ViewHolder target = this.target;
    // A repeated unbind throws, since the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.photoView = null;
    target.nameView = null;
    target.dateView = null;
    target.onlineView = null;
    target.age = null;
    target.showMoreView = null;
  }
}
