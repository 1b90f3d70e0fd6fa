/*
 * Finds the avatar, date and photo views of an incoming photo row in source by id and assigns them
 * to the holder. unbind clears the three fields and the target reference; after that, any further
 * unbind throws IllegalStateException.
 */
package ru.evdedor.dating.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

public class ChatFragment$RecyclerViewAdapter$UserPhotoViewHolder_ViewBinding<T extends ChatFragment.RecyclerViewAdapter.UserPhotoViewHolder> implements Unbinder {
    protected T target;

    public ChatFragment$RecyclerViewAdapter$UserPhotoViewHolder_ViewBinding(T target, View source) {
        this.target = target;
        // Both image fields feed Glide targets that the holder creates right after binding, so
        // neither may be left unassigned.
        target.avatarView = Utils.findRequiredViewAsType(source, R.id.user_avatar, "field 'avatarView'", ImageView.class);
        target.dateView = Utils.findRequiredViewAsType(source, R.id.user_date, "field 'dateView'", TextView.class);
        target.photoView = Utils.findRequiredViewAsType(source, R.id.user_photo, "field 'photoView'", ImageView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target != null) {
            target.avatarView = null;
            target.dateView = null;
            target.photoView = null;
            this.target = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
