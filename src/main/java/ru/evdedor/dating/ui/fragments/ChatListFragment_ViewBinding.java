/*
 * Connects a ChatListFragment, or a subclass, to its view. The list, the pull-to-refresh
 * container, the empty placeholder and the tab switcher are required lookups, and the avatar size
 * is read once in pixels. There are no click handlers, so unbind() only nulls the four view fields
 * and leaves chatListAvatarSize as set.
 */
package ru.evdedor.dating.ui.fragments;

import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

import ru.evdedor.dating.widget.TabsSwitcher;

public class ChatListFragment_ViewBinding<T extends ChatListFragment> implements Unbinder {
  protected T target;

  @UiThread
  public ChatListFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'mRecyclerView'", RecyclerView.class);
    target.refreshView = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'refreshView'", SwipeRefreshLayout.class);
    target.mEmptyView = Utils.findRequiredView(source, R.id.empty, "field 'mEmptyView'");
    target.tabsSwitcher = Utils.findRequiredViewAsType(source, R.id.tabsSwitcher, "field 'tabsSwitcher'", TabsSwitcher.class);

    Resources res = source.getResources();
    target.chatListAvatarSize = res.getDimensionPixelSize(R.dimen.chat_list_avatar_size);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The stored target shows whether the views are still bound: null means unbind already ran,
    // and a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.refreshView = null;
    target.mEmptyView = null;
    target.tabsSwitcher = null;
  }
}
