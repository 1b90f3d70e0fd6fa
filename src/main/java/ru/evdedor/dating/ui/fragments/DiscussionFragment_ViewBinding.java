/*
 * Binds eight views of a DiscussionFragment layout: a map, two lists, a swipe-refresh container, a
 * tab switcher and three plain views. The discussion_empty and discussion_show_list views are
 * stored in the fragment and also wired to onDiscussionEmptyClick and showListClick. The same View
 * objects are kept here so unbind() can remove their listeners after nulling the fragment fields.
 * If any view is missing, the constructor stops, and the fields assigned before it stay set.
 */
package ru.evdedor.dating.ui.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;
import com.google.android.gms.maps.MapView;

import ru.evdedor.dating.widget.DiscussionListView;
import ru.evdedor.dating.widget.TabsSwitcher;

public final class DiscussionFragment_ViewBinding implements Unbinder {
  private DiscussionFragment target;

  private View view2131296440;

  private View view2131296446;

  public DiscussionFragment_ViewBinding(final DiscussionFragment target, View source) {
    this.target = target;

    View view;
    target.mapView = Utils.findRequiredViewAsType(source, R.id.discussion_map, "field 'mapView'", MapView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.discussion_list, "field 'listView'", RecyclerView.class);
    target.swipeRefreshView = Utils.findRequiredViewAsType(source, R.id.discussion_swipe, "field 'swipeRefreshView'", SwipeRefreshLayout.class);
    // Kept as a plain View, so no class check is made, unlike the typed lookups around it.
    target.discussionBottomView = Utils.findRequiredView(source, R.id.discussion_bottom, "field 'discussionBottomView'");
    // One lookup serves both the field and the click handler, so the description names both for
    // the error message.
    view = Utils.findRequiredView(source, R.id.discussion_empty, "field 'discussionEmptyView' and method 'onDiscussionEmptyClick'");
    target.discussionEmptyView = view;
    view2131296440 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDiscussionEmptyClick();
      }
    });
    target.bottomListView = Utils.findRequiredViewAsType(source, R.id.discussion_list_bottom, "field 'bottomListView'", DiscussionListView.class);
    view = Utils.findRequiredView(source, R.id.discussion_show_list, "field 'showListView' and method 'showListClick'");
    target.showListView = view;
    view2131296446 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showListClick();
      }
    });
    target.tabsSwitcher = Utils.findRequiredViewAsType(source, R.id.tabsSwitcher, "field 'tabsSwitcher'", TabsSwitcher.class);
  }

  @Override
  public void unbind() {
    DiscussionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to views that are going away. The
    // listeners are cleared next because they still capture the fragment.
    target.mapView = null;
    target.listView = null;
    target.swipeRefreshView = null;
    target.discussionBottomView = null;
    target.discussionEmptyView = null;
    target.bottomListView = null;
    target.showListView = null;
    target.tabsSwitcher = null;

    view2131296440.setOnClickListener(null);
    view2131296440 = null;
    view2131296446.setOnClickListener(null);
    view2131296446 = null;
  }
}
