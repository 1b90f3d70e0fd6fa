/*
 * Passes one comment's author to the fragment's avatar handler; the comment is fixed when the
 * listener is built, so each row needs its own instance.
 */
package ru.evdedor.dating.ui.fragments

import android.view.View

import ru.evdedor.dating.api.responses.Comment

internal class CommentDiscussionFragmentCommentsAdapterCommentAvatarClickListener(
    private val adapter: CommentDiscussionFragment.CommentsAdapter,
    private val comment: Comment
) : View.OnClickListener {
    override fun onClick(it: View) {
        adapter.fragment.clickOnAvatar(comment.user)
    }
}
