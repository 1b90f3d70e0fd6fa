/*
 * Finds the text, date and avatar views of an incoming text row in source by id and assigns them
 * to the holder. unbind nulls those fields and the target reference; once the target is null, any
 * further unbind throws IllegalStateException.
 */
package ru.evdedor.dating.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

public class ChatFragment$RecyclerViewAdapter$UserMessageViewHolder_ViewBinding<T extends ChatFragment.RecyclerViewAdapter.UserMessageViewHolder> implements Unbinder {
    protected T target;

    public ChatFragment$RecyclerViewAdapter$UserMessageViewHolder_ViewBinding(T target, View source) {
        this.target = target;
        target.textView = Utils.findRequiredViewAsType(source, R.id.user_text, "field 'textView'", TextView.class);
        target.dateView = Utils.findRequiredViewAsType(source, R.id.user_date, "field 'dateView'", TextView.class);
        // The holder builds its avatar Glide target from this field, so it must be assigned here
        // before that target is created.
        target.avatarView = Utils.findRequiredViewAsType(source, R.id.user_avatar, "field 'avatarView'", ImageView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target != null) {
            target.textView = null;
            target.dateView = null;
            target.avatarView = null;
            this.target = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
