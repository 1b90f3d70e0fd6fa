/*
 * Requests the next page of comments: the offset is the count already in the adapter, and the page
 * size is the fragment's limit.
 */
package ru.evdedor.dating.ui.fragments

import android.view.View

internal class CommentDiscussionFragmentCommentsAdapterLoadMoreClickListener(
    private val adapter: CommentDiscussionFragment.CommentsAdapter
) : View.OnClickListener {
    override fun onClick(it: View) {
        adapter.fragment.loadComments(adapter.mComments.size, adapter.fragment.mLimit)
    }
}
