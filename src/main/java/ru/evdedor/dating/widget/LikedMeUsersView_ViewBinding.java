/*
 * Binds a LikedMeUsersView's like icon, like count text and photo list from the inflated layout,
 * and nulls all three on unbind.
 */
package ru.evdedor.dating.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

public final class LikedMeUsersView_ViewBinding implements Unbinder {
  private LikedMeUsersView target;

  public LikedMeUsersView_ViewBinding(LikedMeUsersView target, View source) {
    this.target = target;

    target.likeView = Utils.findRequiredViewAsType(source, R.id.widget_like, "field 'likeView'", ImageView.class);
    target.likeCountView = Utils.findRequiredViewAsType(source, R.id.widget_like_count, "field 'likeCountView'", TextView.class);
    // The photo list must be a RecyclerView; any missing or mistyped child stops binding with an
    // exception naming the field.
    target.photos = Utils.findRequiredViewAsType(source, R.id.photos, "field 'photos'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    LikedMeUsersView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a second unbind throw.
    this.target = null;

    target.likeView = null;
    target.likeCountView = null;
    target.photos = null;
  }
}
