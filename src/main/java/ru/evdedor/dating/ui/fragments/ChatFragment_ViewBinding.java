/*
 * Connects a ChatFragment, or a subclass through T, to its view. Five required views are assigned
 * to fields, and the send and make-photo buttons are wired to their handlers. Pixel sizes and the
 * online/offline labels are read once from resources. unbind() reverses the view and listener work
 * but leaves the resource values on the fragment. Each required lookup throws if its id is missing
 * or has the wrong type, naming the field or method in the message.
 */
package ru.evdedor.dating.ui.fragments;

import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

import ru.evdedor.dating.view.ChatInputView;

public class ChatFragment_ViewBinding<T extends ChatFragment> implements Unbinder {
  protected T target;

  private View sendView;
  private View makePhotoView;

  @UiThread
  public ChatFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // Reused for each clickable view; each value is also kept in sendView or makePhotoView so
    // unbind can remove its listener.
    View view;
    target.emptyContainer = Utils.findRequiredView(source, R.id.empty_view_container, "field 'emptyContainer'");
    target.photoEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view_photo, "field 'photoEmptyView'", ImageView.class);
    target.chatView = Utils.findRequiredViewAsType(source, R.id.list, "field 'chatView'", RecyclerView.class);
    target.refreshView = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'refreshView'", SwipeRefreshLayout.class);
    target.inputView = Utils.findRequiredViewAsType(source, R.id.input, "field 'inputView'", ChatInputView.class);
    view = Utils.findRequiredView(source, R.id.send, "method 'onSendPressed'");
    sendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.make_photo, "method 'onMakePhotoClick'");
    makePhotoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMakePhotoClick();
      }
    });

    // getDimensionPixelSize converts each dimension to whole pixels for the current density,
    // rounding so that a non-zero size is at least 1 px.
    Resources res = source.getResources();
    target.photoEmptyViewSize = res.getDimensionPixelSize(R.dimen.chat_empty_view_photo_size);
    target.avatarChatSize = res.getDimensionPixelSize(R.dimen.chat_avatar_size);
    target.chatItemPhotoSize = res.getDimensionPixelSize(R.dimen.chat_item_photo_size);
    target.userStateOnline = res.getString(R.string.fragment_chat_user_state_online);
    target.userStateOffline = res.getString(R.string.fragment_chat_user_state_offline);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The stored target shows whether the views are still bound; calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emptyContainer = null;
    target.photoEmptyView = null;
    target.chatView = null;
    target.refreshView = null;
    target.inputView = null;

    sendView.setOnClickListener(null);
    sendView = null;
    makePhotoView.setOnClickListener(null);
    makePhotoView = null;
  }
}
