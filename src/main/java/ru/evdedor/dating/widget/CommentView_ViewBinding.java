/*
 * Looks up the comment icon and the comment count text in the inflated layout, stores them in the
 * CommentView's fields, and nulls both fields again on unbind.
 */
package ru.evdedor.dating.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

public final class CommentView_ViewBinding implements Unbinder {
  private CommentView target;

  public CommentView_ViewBinding(CommentView target, View source) {
    this.target = target;

    target.commentView = Utils.findRequiredViewAsType(source, R.id.widget_comment, "field 'commentView'", ImageView.class);
    // Each lookup throws if its id is missing or the view has the wrong type, so the layout must
    // hold both children.
    target.commentCountView = Utils.findRequiredViewAsType(source, R.id.widget_comment_count, "field 'commentCountView'", TextView.class);
  }

  @Override
  public void unbind() {
    CommentView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.commentView = null;
    target.commentCountView = null;
  }
}
