/*
 * Forwards a click to the fragment's likeConversation and keeps no state of its own.
 */
package ru.evdedor.dating.ui.fragments

import android.view.View

internal class CommentDiscussionFragmentCommentsAdapterLikeClickListener(
    private val adapter: CommentDiscussionFragment.CommentsAdapter
) : View.OnClickListener {
    override fun onClick(it: View) {
        adapter.fragment.likeConversation()
    }
}
