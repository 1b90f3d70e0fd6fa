/*
 * Shows a popup menu for one comment and routes the chosen item to the fragment. The listener
 * holds the comment and two user ids. When the ids match case-insensitively, the owner menu is
 * inflated; otherwise the general menu is used, with its profile item titled after the comment's
 * author. Each handled item returns true, and an item matched by no branch returns false.
 */
package ru.evdedor.dating.ui.fragments

import android.view.Gravity
import android.view.View
import android.widget.PopupMenu

import com.beeline.oneplusone.client.R

import ru.evdedor.dating.analytics.Event
import ru.evdedor.dating.api.responses.Comment
import ru.evdedor.dating.ui.activities.WhoLikesActivity

internal class CommentDiscussionFragmentCommentsAdapterMenuClickListener(
    private val adapter: CommentDiscussionFragment.CommentsAdapter,
    private val commentUserId: String?,
    private val userId: String?,
    private val comment: Comment
) : View.OnClickListener {
    override fun onClick(view: View) {
        adapter.fragment.analyticsManager.logEvent(Event.VIEW_COMENT_MENU)
        // The popup is anchored to the tapped view, with centered gravity.
        val popupMenu = PopupMenu(adapter.mFragment.context, view, Gravity.CENTER)
        // The owner of the comment gets a different menu
        if (commentUserId?.equals(userId, true) != true) {
            popupMenu.inflate(R.menu.menu_fragment_comment_discussion_popup)
            val menuItem = popupMenu.menu.findItem(R.id.action_profile)
            // findItem can return null when the inflated menu has no such item, hence the safe
            // call; an author without a name is formatted as an empty string.
            menuItem?.title = adapter.mFragment.getString(R.string.toolbar_title_profile, comment.user?.name ?: "")
        } else {
            popupMenu.inflate(R.menu.menu_fragment_comment_discussion_popup_owner)
        }
        popupMenu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.action_complain -> {
                    // True only when the conversation author's id, as text, equals the login id
                    // ignoring case; any null along the chain gives false.
                    val b: Boolean = adapter.fragment.mConversation.user?.id?.toString()
                        ?.equals(adapter.fragment.loginPrefs.getId(), true) ?: false
                    adapter.fragment.analyticsManager.logTapClaimComment(b)
                    adapter.fragment.complainOfComment(comment.id)
                    return@setOnMenuItemClickListener true
                }
                R.id.action_delete -> {
                    adapter.fragment.deleteComment(comment.id)
                    return@setOnMenuItemClickListener true
                }
                R.id.action_like -> {
                    adapter.fragment.likeComment(comment.id, comment.likes?.liked ?: false)
                    return@setOnMenuItemClickListener true
                }
                R.id.action_profile -> {
                    adapter.fragment.clickOnAvatar(comment.user)
                    return@setOnMenuItemClickListener true
                }
                R.id.action_reply -> {
                    adapter.fragment.analyticsManager.tap_answer_comment(adapter.fragment.subscriptionPrefs.isSubscribed())
                    adapter.fragment.replyOnCommentTo(comment.user)
                    return@setOnMenuItemClickListener true
                }
                R.id.action_who_likes -> {
                    adapter.fragment.analyticsManager.tap_list_like_comment(adapter.fragment.subscriptionPrefs.isSubscribed())
                    // Opens the likers screen by conversation id and comment id, not with a
                    // prepared user list as the header's like-list does.
                    WhoLikesActivity.start(adapter.fragment.activity, adapter.fragment.mConversation.id, comment.id)
                    return@setOnMenuItemClickListener true
                }
            }
            // Any item not matched above is reported as not handled.
            false
        }
        popupMenu.show()
    }
}
