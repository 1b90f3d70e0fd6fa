/*
 * Relays the liked-me widget's two actions to the adapter's fragment: the like-list tap logs
 * analytics with the subscription flag and opens the likers screen with the adapter's user list,
 * while add-comment likes the conversation.
 */
package ru.evdedor.dating.ui.fragments

import ru.evdedor.dating.ui.activities.WhoLikesActivity
import ru.evdedor.dating.widget.LikedMeUsersView

class CommentDiscussionFragmentCommentsAdapterActions(
    private val adapter: CommentDiscussionFragment.CommentsAdapter
) : LikedMeUsersView.Actions {
    override fun clickOnViewLikeList() {
        adapter.fragment.analyticsManager.tap_list_like_conv(adapter.fragment.subscriptionPrefs.isSubscribed)
        WhoLikesActivity.start(adapter.fragment.context, adapter.mLikedMeUsers)
    }

    override fun clickOnAddComment() {
        adapter.fragment.likeConversation()
    }
}
