package ru.evdedor.dating.ui.fragments

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import butterknife.Unbinder
import butterknife.internal.Utils

import com.beeline.oneplusone.client.R

import ru.evdedor.dating.widget.LikeView

// ButterKnife finds this class by the name of the view holder
class `CommentDiscussionFragment$CommentsViewHolder_ViewBinding`(
    target: CommentDiscussionFragment.CommentsViewHolder,
    source: View
) : Unbinder {
    private var target: CommentDiscussionFragment.CommentsViewHolder? = null

    init {
        this.target = target
        // Each lookup throws if the view is missing or of another type, naming the field in the
        // message.
        target.avatarView = Utils.findRequiredViewAsType(source, R.id.comment_avatar, "field 'avatarView'", ImageView::class.java)
        target.userNameView = Utils.findRequiredViewAsType(source, R.id.comment_user_name, "field 'userNameView'", TextView::class.java)
        target.textView = Utils.findRequiredViewAsType(source, R.id.comment_text, "field 'textView'", TextView::class.java)
        target.createdView = Utils.findRequiredViewAsType(source, R.id.comment_created, "field 'createdView'", TextView::class.java)
        target.likeView = Utils.findRequiredViewAsType(source, R.id.comment_like, "field 'likeView'", LikeView::class.java)
        target.showMoreView = Utils.findRequiredViewAsType(source, R.id.discussion_show_more, "field 'showMoreView'", TextView::class.java)
    }

    override fun unbind() {
        // A second unbind fails here instead of silently doing nothing.
        val target = this.target ?: throw IllegalStateException("Bindings already cleared.")
        // The holder's fields are lateinit (non-null), so they are not nulled here.
        // With the reference cleared, any repeat call reaches the throw above.
        this.target = null
    }
}
