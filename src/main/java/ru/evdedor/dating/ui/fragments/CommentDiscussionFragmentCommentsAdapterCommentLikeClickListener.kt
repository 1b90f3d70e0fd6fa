/*
 * Asks the fragment to like one comment, passing its id and current liked state; a comment with no
 * likes data is sent as not liked.
 */
package ru.evdedor.dating.ui.fragments

import android.view.View

import ru.evdedor.dating.api.responses.Comment

internal class CommentDiscussionFragmentCommentsAdapterCommentLikeClickListener(
    private val adapter: CommentDiscussionFragment.CommentsAdapter,
    private val comment: Comment
) : View.OnClickListener {
    override fun onClick(it: View) {
        adapter.fragment.likeComment(comment.id, comment.likes?.liked ?: false)
    }
}
