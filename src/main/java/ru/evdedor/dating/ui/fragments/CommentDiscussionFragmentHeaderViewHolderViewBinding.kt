/*
 * Looks up the discussion header's views by id when constructed and stores them in the holder's
 * fields; unbind releases the holder. Each lookup uses ButterKnife's findRequiredViewAsType, which
 * throws if the id is missing or the view has another type, and names the field in its message.
 * Construction fills all eight fields at once. Unbind may be called only once.
 */
package ru.evdedor.dating.ui.fragments

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import butterknife.Unbinder
import butterknife.internal.Utils

import com.beeline.oneplusone.client.R

import ru.evdedor.dating.widget.CommentView
import ru.evdedor.dating.widget.LikeView
import ru.evdedor.dating.widget.LikedMeUsersView

// ButterKnife finds this class by the name of the view holder
class `CommentDiscussionFragment$HeaderViewHolder_ViewBinding`(
    target: CommentDiscussionFragment.HeaderViewHolder,
    source: View
) : Unbinder {
    /**
     * Kept only so unbind can tell a first call from a repeat; null means the bindings are already
     * cleared.
     */
    private var target: CommentDiscussionFragment.HeaderViewHolder? = null

    init {
        this.target = target
        target.avatarView = Utils.findRequiredViewAsType(source, R.id.discussion_avatar, "field 'avatarView'", ImageView::class.java)
        target.userNameView = Utils.findRequiredViewAsType(source, R.id.discussion_user_name, "field 'userNameView'", TextView::class.java)
        target.updatedView = Utils.findRequiredViewAsType(source, R.id.discussion_updated, "field 'updatedView'", TextView::class.java)
        target.titleView = Utils.findRequiredViewAsType(source, R.id.discussion_title, "field 'titleView'", TextView::class.java)
        target.textView = Utils.findRequiredViewAsType(source, R.id.discussion_text, "field 'textView'", TextView::class.java)
        // The two like areas use different widget types, a liked-me users list and a plain like
        // view, and both are required in the layout.
        target.myDiscussionLikes = Utils.findRequiredViewAsType(source, R.id.my_discussion_likes, "field 'myDiscussionLikes'", LikedMeUsersView::class.java)
        target.otherDiscussionLikes = Utils.findRequiredViewAsType(source, R.id.other_discussion_likes, "field 'otherDiscussionLikes'", LikeView::class.java)
        target.commentView = Utils.findRequiredViewAsType(source, R.id.discussion_comment, "field 'commentView'", CommentView::class.java)
    }

    override fun unbind() {
        val target = this.target ?: throw IllegalStateException("Bindings already cleared.")
        // The holder's fields are lateinit (non-null), so they are not nulled here.
        // With the target cleared, any later unbind reaches the throw above.
        this.target = null
    }
}
