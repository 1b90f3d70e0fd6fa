/*
 * Finds the text, date and error views of an outgoing text row in source by id and stores them in
 * the holder's fields. unbind nulls those fields and the stored target, and a second unbind throws
 * IllegalStateException.
 */
package ru.evdedor.dating.ui.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

public class ChatFragment$RecyclerViewAdapter$MyMessageViewHolder_ViewBinding<T extends ChatFragment.RecyclerViewAdapter.MyMessageViewHolder> implements Unbinder {
    protected T target;

    public ChatFragment$RecyclerViewAdapter$MyMessageViewHolder_ViewBinding(T target, View source) {
        this.target = target;
        // findRequiredViewAsType throws if source has no view with this id or the view is not a
        // TextView, and names the quoted field in the message.
        target.textView = Utils.findRequiredViewAsType(source, R.id.my_text, "field 'textView'", TextView.class);
        target.dateView = Utils.findRequiredViewAsType(source, R.id.my_date, "field 'dateView'", TextView.class);
        target.errorView = Utils.findRequiredView(source, R.id.my_error, "field 'errorView'");
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target != null) {
            target.textView = null;
            target.dateView = null;
            target.errorView = null;
            this.target = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
