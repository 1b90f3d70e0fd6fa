/*
 * Binds the avatar selection screen's photo view and buttons into the fragment, and routes taps on
 * three views to the fragment's click methods. The done button and the select-photo button are
 * stored on the fragment as fields and also get click handlers. The surrounding layout is only a
 * click target. The binding keeps its own reference to each clickable view so that unbind can
 * detach all three listeners after clearing the fragment's fields.
 */
package ru.evdedor.dating.ui.fragments;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

public final class SelectAvatarFragment_ViewBinding implements Unbinder {
    private SelectAvatarFragment target;

    private View doneButton;

    private View selectPhotoButton;

    private View selectAvatarLayout;

    public SelectAvatarFragment_ViewBinding(final SelectAvatarFragment target, View source) {
        this.target = target;

        target.mPhotoView = Utils.findRequiredViewAsType(source, R.id.photo_view, "field 'mPhotoView'", ImageView.class);
        // One lookup serves both as a field and as a click target; the description string names
        // both, so a missing view reports both uses.
        View view = Utils.findRequiredView(source, R.id.done_button, "field 'mDoneButton' and method 'onClickDone'");
        target.mDoneButton = view;
        doneButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickDone();
            }
        });
        view = Utils.findRequiredView(source, R.id.select_avatar_button, "field 'mSelectPhotoButton' and method 'onClickSelectAvatarButton'");
        target.mSelectPhotoButton = view;
        selectPhotoButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickSelectAvatarButton();
            }
        });
        // This layout gets a handler but no fragment field, so the binding-held reference is the
        // only way to reach it later.
        view = Utils.findRequiredView(source, R.id.select_avatar_layout, "method 'onClickSelectAvatar'");
        selectAvatarLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickSelectAvatar();
            }
        });
    }

    @Override
    public void unbind() {
        // Nulling the target before cleanup makes a repeated unbind throw rather than touch
        // already-cleared views.
        SelectAvatarFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mPhotoView = null;
        target.mDoneButton = null;
        target.mSelectPhotoButton = null;

        // Each listener is removed before its reference is dropped, so none of the three views
        // keeps the fragment alive through its anonymous handler.
        doneButton.setOnClickListener(null);
        doneButton = null;
        selectPhotoButton.setOnClickListener(null);
        selectPhotoButton = null;
        selectAvatarLayout.setOnClickListener(null);
        selectAvatarLayout = null;
    }
}
