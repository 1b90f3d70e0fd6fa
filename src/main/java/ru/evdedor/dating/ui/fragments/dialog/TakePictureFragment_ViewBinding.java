/*
 * Binds TakePictureFragment to its layout. Only the delete view is stored on the fragment, as
 * deleteView. The take-photo and choose-photo views are used just to route debounced clicks to
 * takePhotoClick and choosePhotoClick. unbind clears the stored view and detaches all three
 * listeners.
 */
package ru.evdedor.dating.ui.fragments.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

public final class TakePictureFragment_ViewBinding implements Unbinder {
    private TakePictureFragment target;

    private View deleteCurrentView;
    private View takePhotoView;
    private View choosePhotoView;

    public TakePictureFragment_ViewBinding(final TakePictureFragment target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.delete_current, "field 'deleteView' and method 'deleteCurrentClick'");
        target.deleteView = view;
        deleteCurrentView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.deleteCurrentClick();
            }
        });
        // There is no field for this view. The binding keeps a reference only so unbind can remove
        // the listener.
        view = Utils.findRequiredView(source, R.id.take_photo, "method 'takePhotoClick'");
        takePhotoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.takePhotoClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.choose_photo, "method 'choosePhotoClick'");
        choosePhotoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.choosePhotoClick();
            }
        });
    }

    @Override
    public void unbind() {
        final TakePictureFragment target = this.target;
        // Clearing target makes unbind one-shot: a second call finds null and throws instead of
        // touching views that were already released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.deleteView = null;

        deleteCurrentView.setOnClickListener(null);
        deleteCurrentView = null;
        takePhotoView.setOnClickListener(null);
        takePhotoView = null;
        choosePhotoView.setOnClickListener(null);
        choosePhotoView = null;
    }
}
