/*
 * Binds the tabs switcher of the empty near-me screen to its fragment field and releases it in
 * unbind, which throws if called a second time.
 */
package ru.evdedor.dating.ui.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

import ru.evdedor.dating.widget.TabsSwitcher;

public final class NearMeEmptyFragment_ViewBinding implements Unbinder {

    private NearMeEmptyFragment target;

    public NearMeEmptyFragment_ViewBinding(NearMeEmptyFragment target, View source) {
        this.target = target;

        target.tabsSwitcher = Utils.findRequiredViewAsType(source, R.id.tabsSwitcher, "field 'tabsSwitcher'", TabsSwitcher.class);
    }

    @Override
    public void unbind() {
        final NearMeEmptyFragment target = this.target;
        // The target is cleared at the end of the first unbind, so any later call lands here.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.tabsSwitcher = null;

        this.target = null;
    }
}
