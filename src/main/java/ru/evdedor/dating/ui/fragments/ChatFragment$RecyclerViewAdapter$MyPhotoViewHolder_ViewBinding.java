/*
 * Finds the date, error and photo views of an outgoing photo row in source by id and assigns them
 * to the holder. unbind clears those fields and the target reference, and calling it a second time
 * throws IllegalStateException.
 */
package ru.evdedor.dating.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

public class ChatFragment$RecyclerViewAdapter$MyPhotoViewHolder_ViewBinding<T extends ChatFragment.RecyclerViewAdapter.MyPhotoViewHolder> implements Unbinder {
    protected T target;

    public ChatFragment$RecyclerViewAdapter$MyPhotoViewHolder_ViewBinding(T target, View source) {
        this.target = target;
        target.dateView = Utils.findRequiredViewAsType(source, R.id.my_date, "field 'dateView'", TextView.class);
        // errorView is looked up without a type check because the holder keeps it as a plain View.
        target.errorView = Utils.findRequiredView(source, R.id.my_error, "field 'errorView'");
        target.photoView = Utils.findRequiredViewAsType(source, R.id.my_photo, "field 'photoView'", ImageView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target != null) {
            target.dateView = null;
            target.errorView = null;
            target.photoView = null;
            this.target = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
