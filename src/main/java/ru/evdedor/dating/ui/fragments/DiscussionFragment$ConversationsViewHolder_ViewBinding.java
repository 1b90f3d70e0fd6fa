/*
 * Fills a conversation row holder's avatar, like, comment and text views from one row view. unbind
 * nulls all four, so the holder keeps no views after it is released.
 */
package ru.evdedor.dating.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

import ru.evdedor.dating.widget.CommentView;
import ru.evdedor.dating.widget.LikeView;

public final class DiscussionFragment$ConversationsViewHolder_ViewBinding implements Unbinder {
  private DiscussionFragment.ConversationsViewHolder target;

  public DiscussionFragment$ConversationsViewHolder_ViewBinding(DiscussionFragment.ConversationsViewHolder target, View source) {
    this.target = target;

    // Each lookup searches source and throws IllegalStateException when the id is absent or the
    // view has another type, so a row layout missing any of the four ids fails at bind time.
    target.avatarView = Utils.findRequiredViewAsType(source, R.id.discussion_avatar, "field 'avatarView'", ImageView.class);
    target.likeView = Utils.findRequiredViewAsType(source, R.id.discussion_like, "field 'likeView'", LikeView.class);
    target.commentView = Utils.findRequiredViewAsType(source, R.id.discussion_comment, "field 'commentView'", CommentView.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.discussion_text, "field 'textView'", TextView.class);
  }

  @Override
  public void unbind() {
    DiscussionFragment.ConversationsViewHolder target = this.target;
    // A repeated unbind throws, since the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatarView = null;
    target.likeView = null;
    target.commentView = null;
    target.textView = null;
  }
}
