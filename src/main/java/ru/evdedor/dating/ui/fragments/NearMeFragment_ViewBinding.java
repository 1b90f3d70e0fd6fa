/*
 * Binds the tabs switcher and the near-me recycler view to fields of the fragment, and sets both
 * back to null in unbind, which throws if the bindings were already cleared.
 */
package ru.evdedor.dating.ui.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

import ru.evdedor.dating.widget.TabsSwitcher;

public final class NearMeFragment_ViewBinding implements Unbinder {

    private NearMeFragment target;

    public NearMeFragment_ViewBinding(NearMeFragment target, View source) {
        this.target = target;

        target.tabsSwitcher = Utils.findRequiredViewAsType(source, R.id.tabsSwitcher, "field 'tabsSwitcher'", TabsSwitcher.class);
        // The fragment's list field is bound from the nearMeList id, so that id must be present in
        // the layout.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.nearMeList, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        final NearMeFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.tabsSwitcher = null;
        target.mRecyclerView = null;

        this.target = null;
    }
}
