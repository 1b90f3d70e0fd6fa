/*
 * Looks up the RecyclerView with id list and stores it in WhoLikesFragment.userList, then clears
 * that field on unbind. Because target is nulled on the first unbind, a second call throws
 * IllegalStateException.
 */
package ru.evdedor.dating.ui.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

public final class WhoLikesFragment_ViewBinding implements Unbinder {
  private WhoLikesFragment target;

  public WhoLikesFragment_ViewBinding(WhoLikesFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the layout has no R.id.list view or that view is not a
    // RecyclerView.
    target.userList = Utils.findRequiredViewAsType(source, R.id.list, "field 'userList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    WhoLikesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userList = null;
  }
}
