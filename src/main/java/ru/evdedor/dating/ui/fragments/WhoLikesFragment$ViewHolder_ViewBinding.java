/*
 * Binds the four views of a who-likes list row to the matching fields of its view holder by
 * resource id, and clears them again on unbind. The constructor keeps the holder and fills each
 * field from the row view. Unbind nulls those fields and drops the holder, so a second unbind
 * throws.
 */
package ru.evdedor.dating.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

public final class WhoLikesFragment$ViewHolder_ViewBinding implements Unbinder {
    private WhoLikesFragment.ViewHolder target;

    @Override
    public void unbind() {
        WhoLikesFragment.ViewHolder target = this.target;
        // A null target means unbind already ran once; repeating it fails fast instead of silently
        // doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target.avatarView = null;
        target.ageView = null;
        target.nameView = null;
        target.onlineView = null;

        this.target = null;
    }

    public WhoLikesFragment$ViewHolder_ViewBinding(WhoLikesFragment.ViewHolder target, View source) {
        this.target = target;
        // Each required lookup throws if the id is missing from the row layout. The quoted field
        // name is used only in that error message.
        target.avatarView = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatarView'", ImageView.class);
        target.ageView = Utils.findRequiredViewAsType(source, R.id.age, "field 'ageView'", TextView.class);
        target.nameView = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameView'", TextView.class);
        target.onlineView = Utils.findRequiredView(source, R.id.online, "field 'onlineView'");
    }
}
