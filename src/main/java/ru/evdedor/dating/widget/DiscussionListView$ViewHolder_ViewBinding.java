/*
 * Fills the four view fields of DiscussionListView.ViewHolder from its item view when
 * ButterKnife.bind is called on a holder, and unbind sets them back to null. Unbind succeeds once;
 * after that the target is null and a further call throws.
 */
package ru.evdedor.dating.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

public final class DiscussionListView$ViewHolder_ViewBinding implements Unbinder {
    private DiscussionListView.ViewHolder target;

    public DiscussionListView$ViewHolder_ViewBinding(DiscussionListView.ViewHolder target, View source) {
        this.target = target;
        // Each lookup throws if the id is missing or the view has another type, and the quoted
        // field name goes into that error.
        target.avatarView = Utils.findRequiredViewAsType(source, R.id.aaa_avatar, "field 'avatarView'", ImageView.class);
        target.titleView = Utils.findRequiredViewAsType(source, R.id.aaa_title, "field 'titleView'", TextView.class);
        target.likeView = Utils.findRequiredViewAsType(source, R.id.aaa_like, "field 'likeView'", LikeView.class);
        target.commentView = Utils.findRequiredViewAsType(source, R.id.aaa_comment, "field 'commentView'", CommentView.class);
    }

    @Override
    public void unbind() {
        DiscussionListView.ViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target.avatarView = null;
        target.titleView = null;
        target.likeView = null;
        target.commentView = null;
        this.target = null;
    }
}
