/*
 * Extends the card binding with the profile parts of a heart list row: photo container and photo,
 * name, age, online mark and super-like message. The parent binds its card views first, so the row
 * layout must hold both sets of ids.
 */
package ru.evdedor.dating.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

public final class HeartListFragment$ViewHolder_ViewBinding extends HeartListFragment$AnimatedViewHolder_ViewBinding<HeartListFragment.ViewHolder> {
  public HeartListFragment$ViewHolder_ViewBinding(HeartListFragment.ViewHolder target, View source) {
    super(target, source);

    target.photoContainer = Utils.findRequiredView(source, R.id.photoContainer, "field 'photoContainer'");
    target.photo = Utils.findRequiredViewAsType(source, R.id.photo, "field 'photo'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.age = Utils.findRequiredViewAsType(source, R.id.age, "field 'age'", TextView.class);
    target.onlineView = Utils.findRequiredView(source, R.id.onlineView, "field 'onlineView'");
    target.superLikeMessage = Utils.findRequiredViewAsType(source, R.id.superLikeMessage, "field 'superLikeMessage'", TextView.class);
  }

  @Override
  public void unbind() {
    // Read first because super.unbind() nulls this.target and throws if the binding is already
    // cleared, which also keeps these lines from running twice.
    HeartListFragment.ViewHolder target = this.target;

    super.unbind();
    target.photoContainer = null;
    target.photo = null;
    target.name = null;
    target.age = null;
    target.onlineView = null;
    target.superLikeMessage = null;
  }
}
