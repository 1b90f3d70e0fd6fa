/*
 * Connects TakePictureDialogFragment's view fields and click handlers to its inflated layout, on
 * top of the bindings made by the AlertDialogFragment base binding. The constructor finds each of
 * the six required views, casts it to TextView, stores it in the target's field and keeps its own
 * reference for cleanup. It then installs a debouncing listener that calls the matching handler on
 * the target. unbind reverses this: it nulls the target's fields and detaches and drops every
 * listener.
 */
package ru.evdedor.dating.ui.fragments.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

public class TakePictureDialogFragment_ViewBinding<T extends TakePictureDialogFragment> extends AlertDialogFragment_ViewBinding<T> {
    private View makePhotoView;
    private View choosePhotoView;
    private View loadFromVkView;
    private View loadFromFbView;
    private View loadFromOkView;
    private View deletePhotoView;

    public TakePictureDialogFragment_ViewBinding(final T target, View source) {
        // The base binding runs first, so the AlertDialogFragment views are bound before this
        // class adds its own.
        super(target, source);

        View view;
        // findRequiredView fails with an exception naming the field and method when the layout
        // lacks the id, so a missing row is caught at bind time rather than as a later null.
        // castView likewise checks that the view is a TextView.
        view = Utils.findRequiredView(source, R.id.makePhoto, "field 'makePhoto' and method 'makePhotoClick'");
        target.makePhoto = Utils.castView(view, R.id.makePhoto, "field 'makePhoto'", TextView.class);
        makePhotoView = view;
        // DebouncingOnClickListener drops clicks that arrive before the main thread re-enables it,
        // so a quick double tap reaches makePhotoClick once. The same pattern repeats for the five
        // rows below.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.makePhotoClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.choosePhoto, "field 'choosePhoto' and method 'choosePhotoClick'");
        target.choosePhoto = Utils.castView(view, R.id.choosePhoto, "field 'choosePhoto'", TextView.class);
        choosePhotoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.choosePhotoClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.load_from_vk, "field 'loadFromVk' and method 'loadFromVkClick'");
        target.loadFromVk = Utils.castView(view, R.id.load_from_vk, "field 'loadFromVk'", TextView.class);
        loadFromVkView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.loadFromVkClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.load_from_fb, "field 'loadFromFb' and method 'loadFromFbClick'");
        target.loadFromFb = Utils.castView(view, R.id.load_from_fb, "field 'loadFromFb'", TextView.class);
        loadFromFbView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.loadFromFbClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.load_from_ok, "field 'loadFromOk' and method 'loadFromOkClick'");
        target.loadFromOk = Utils.castView(view, R.id.load_from_ok, "field 'loadFromOk'", TextView.class);
        loadFromOkView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.loadFromOkClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.deletePhoto, "field 'deletePhoto' and method 'deletePhotoClick'");
        target.deletePhoto = Utils.castView(view, R.id.deletePhoto, "field 'deletePhoto'", TextView.class);
        deletePhotoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.deletePhotoClick();
            }
        });
    }

    @Override
    public void unbind() {
        // The target is taken into a local before the base unbind runs, so the nulling below does
        // not depend on the base's field afterwards.
        final T target = this.target;

        super.unbind();

        target.makePhoto = null;
        target.choosePhoto = null;
        target.loadFromVk = null;
        target.loadFromFb = null;
        target.loadFromOk = null;
        target.deletePhoto = null;


        // Detaching the listeners releases the anonymous classes that hold the target, and nulling
        // the stored views lets the layout be collected.
        makePhotoView.setOnClickListener(null);
        makePhotoView = null;
        choosePhotoView.setOnClickListener(null);
        choosePhotoView = null;
        loadFromVkView.setOnClickListener(null);
        loadFromVkView = null;
        loadFromFbView.setOnClickListener(null);
        loadFromFbView = null;
        loadFromOkView.setOnClickListener(null);
        loadFromOkView = null;
        deletePhotoView.setOnClickListener(null);
        deletePhotoView = null;
    }
}
