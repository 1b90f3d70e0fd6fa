/*
 * Connects the change and cancel buttons in IncorrectSexDialogFragment's layout to its click
 * methods through ButterKnife, and undoes that in unbind. The two views are kept in fields only so
 * that unbind can detach their listeners. DebouncingOnClickListener drops rapid repeat clicks
 * before they reach the fragment.
 */
package ru.evdedor.dating.ui.fragments.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

public class IncorrectSexDialogFragment_ViewBinding<T extends IncorrectSexDialogFragment> implements Unbinder {
    protected T target;

    private View view2131624221;

    private View view2131624222;

    public IncorrectSexDialogFragment_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the layout has no btnChange, and the description string is
        // used in that error message.
        view = Utils.findRequiredView(source, R.id.btnChange, "method 'onChangeClick'");
        view2131624221 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onChangeClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnCancel, "method 'onCancelClick'");
        view2131624222 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCancelClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind fails here, because target is cleared at the end of the first call.
        if (this.target == null) throw new IllegalStateException("Bindings already cleared.");

        view2131624221.setOnClickListener(null);
        view2131624221 = null;

        view2131624222.setOnClickListener(null);
        view2131624222 = null;

        // Cleared last, after both listeners have been removed, so the fragment is no longer
        // referenced from here.
        this.target = null;
    }
}
