/*
 * Binds the liked-by-me icon and the like count text of a LikeView to their children in the
 * inflated layout, and nulls both on unbind.
 */
package ru.evdedor.dating.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

public final class LikeView_ViewBinding implements Unbinder {
  private LikeView target;

  public LikeView_ViewBinding(LikeView target, View source) {
    this.target = target;

    target.likedByMeView = Utils.findRequiredViewAsType(source, R.id.widget_like, "field 'likedByMeView'", ImageView.class);
    target.likeCountView = Utils.findRequiredViewAsType(source, R.id.widget_like_count, "field 'likeCountView'", TextView.class);
  }

  @Override
  public void unbind() {
    LikeView target = this.target;
    // Unbind may run once per binding; a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.likedByMeView = null;
    target.likeCountView = null;
  }
}
