/*
 * Binds the empty liked-me screen: the tabs switcher view goes into a field of the fragment and
 * clicks on the heart button call submit. unbind releases both and clears the target, so a second
 * call throws.
 */
package ru.evdedor.dating.ui.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

import ru.evdedor.dating.widget.TabsSwitcher;

public final class LikedMeEmptyFragment_ViewBinding implements Unbinder {

    private LikedMeEmptyFragment target;

    private View btnHeartView;

    public LikedMeEmptyFragment_ViewBinding(final LikedMeEmptyFragment target, View source) {
        this.target = target;

        target.tabsSwitcher = Utils.findRequiredViewAsType(source, R.id.tabsSwitcher, "field 'tabsSwitcher'", TabsSwitcher.class);

        View view = Utils.findRequiredView(source, R.id.btnHeart, "method 'submit'");
        btnHeartView = view;
        // Debounced so that quick repeated taps call submit only once.
        btnHeartView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.submit();
            }
        });
    }

    @Override
    public void unbind() {
        final LikedMeEmptyFragment target = this.target;
        // A null target means unbind already ran; throwing stops a second release from working on
        // a listener that is already gone.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.tabsSwitcher = null;
        btnHeartView.setOnClickListener(null);
        btnHeartView = null;

        this.target = null;
    }
}
