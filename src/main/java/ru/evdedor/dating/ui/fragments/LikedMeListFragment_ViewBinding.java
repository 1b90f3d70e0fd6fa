/*
 * Binds the liked-me list screen: the refresh layout, tabs switcher and recycler view are stored
 * in fields of the fragment, and clicks on the right button open the chat list. unbind sets those
 * fields and the listener back to null and forgets the target, so unbinding twice throws an
 * IllegalStateException instead of doing anything.
 */
package ru.evdedor.dating.ui.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

import ru.evdedor.dating.widget.TabsSwitcher;

public final class LikedMeListFragment_ViewBinding implements Unbinder {

    private LikedMeListFragment target;

    private View rightButtonView;

    public LikedMeListFragment_ViewBinding(final LikedMeListFragment target, View source) {
        this.target = target;

        // Each lookup is required, so a layout missing any of these ids fails here at bind time
        // and not later when the field is used.
        target.refreshView = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'refreshView'", SwipeRefreshLayout.class);
        target.tabsSwitcher = Utils.findRequiredViewAsType(source, R.id.tabsSwitcher, "field 'tabsSwitcher'", TabsSwitcher.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'mRecyclerView'", RecyclerView.class);

        View view = Utils.findRequiredView(source, R.id.right_button, "method 'openChatListFragment'");
        rightButtonView = view;
        rightButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.openChatListFragment();
            }
        });
    }

    @Override
    public void unbind() {
        final LikedMeListFragment target = this.target;
        // Guards against a second unbind, which would otherwise hit the already nulled
        // rightButtonView.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.refreshView = null;
        target.tabsSwitcher = null;
        target.mRecyclerView = null;
        rightButtonView.setOnClickListener(null);
        rightButtonView = null;

        this.target = null;
    }
}
