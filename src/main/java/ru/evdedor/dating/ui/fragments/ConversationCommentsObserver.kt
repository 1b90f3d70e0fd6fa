/*
 * Applies a freshly loaded comment list to the discussion fragment reached through the receiver. A
 * FAILED result goes to the fragment's onLoadFailed. OK copies the comment count and commented
 * flag into the fragment and its mConversation, then replaces the adapter contents and scrolls to
 * the end.
 */
package ru.evdedor.dating.ui.fragments

import ru.evdedor.dating.api.responses.ConversationCommentsResponse
import ru.evdedor.dating.loaders.result.LoaderResult
import ru.evdedor.dating.loaders.result.LoaderResult.FAILED
import ru.evdedor.dating.loaders.result.LoaderResult.OK
import ru.evdedor.dating.utils.ObserverAdapter

internal class ConversationCommentsObserver(private val receiver: CommentDiscussionFragment.NewConversationCommentGcmReceiver) : ObserverAdapter<ConversationCommentsResponse>() {
    override fun onNext(result: ConversationCommentsResponse) {
        val loaderResult = LoaderResult.getResult(result)
        when (loaderResult) {
            FAILED -> receiver.fragment.onLoadFailed(loaderResult, false, false)
            OK -> {
                val response = result.response
                if (response != null) {
                    receiver.fragment.mCommentCount = response.commentsNumber
                    receiver.fragment.mConversation.comments?.commented = response.commented
                    // The number is read back from mCommentCount, so the field and the
                    // conversation hold the same count; the ?. skips the update when the
                    // conversation has no comments object.
                    receiver.fragment.mConversation.comments?.number = receiver.fragment.mCommentCount
                    var comments = response.comments
                    // A null list leaves the adapter untouched, keeping the old items while the
                    // counts above are still updated.
                    if (comments != null) {
                        receiver.fragment.mAdapter.clear()
                        receiver.fragment.mAdapter.addAll(comments)
                        // Scrolls to the last index, for example position 4 when five comments
                        // were added.
                        receiver.fragment.commentListView.scrollToPosition(receiver.fragment.mAdapter.itemCount - 1)
                    }
                }
            }
            else -> {
            }
        }
    }
}
