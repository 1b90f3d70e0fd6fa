/*
 * Passes the conversation's author to the fragment's avatar handler, reading it from the fragment
 * at the moment of the click.
 */
package ru.evdedor.dating.ui.fragments

import android.view.View

internal class CommentDiscussionFragmentCommentsAdapterAvatarClickListener(
    private val adapter: CommentDiscussionFragment.CommentsAdapter
) : View.OnClickListener {
    override fun onClick(it: View) {
        adapter.fragment.clickOnAvatar(adapter.fragment.mConversation.user)
    }
}
