/*
 * Connects a CommentDiscussionFragment to its view. The comment list, its pull-to-refresh
 * container and the message field are required lookups, and the send button calls sendMessageClick
 * with the clicked view. unbind() nulls the three fields and removes the button listener, so the
 * fragment holds no bound views afterwards.
 */
package ru.evdedor.dating.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

public final class CommentDiscussionFragment_ViewBinding implements Unbinder {
  private CommentDiscussionFragment target;

  private View sendMessageView;

  @UiThread
  public CommentDiscussionFragment_ViewBinding(final CommentDiscussionFragment target,
      View source) {
    this.target = target;

    View view;
    target.commentListView = Utils.findRequiredViewAsType(source, R.id.discussion_comment_list, "field 'commentListView'", RecyclerView.class);
    target.swipeView = Utils.findRequiredViewAsType(source, R.id.discussion_comment_swipe, "field 'swipeView'", SwipeRefreshLayout.class);
    target.writeMessageView = Utils.findRequiredViewAsType(source, R.id.discussion_write_message, "field 'writeMessageView'", EditText.class);
    view = Utils.findRequiredView(source, R.id.discussion_send_message, "method 'sendMessageClick'");
    sendMessageView = view;
    // Debounced so a fast double tap sends once; p0 is the send button itself.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendMessageClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CommentDiscussionFragment target = this.target;
    // A cleared target means unbind already ran, so a repeat call throws rather than doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.commentListView = null;
    target.swipeView = null;
    target.writeMessageView = null;

    sendMessageView.setOnClickListener(null);
    sendMessageView = null;
  }
}
