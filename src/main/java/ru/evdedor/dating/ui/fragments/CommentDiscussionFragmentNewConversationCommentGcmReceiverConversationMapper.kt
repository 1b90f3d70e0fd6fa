/*
 * Turns a fetched conversation into a request for its comments. On an OK result, it asks the
 * conversation API for comments starting at offset 0, using the response's comment number as the
 * count, so every comment comes in one call. On failure, it emits a comments response that wraps
 * the conversation's exception.
 */
package ru.evdedor.dating.ui.fragments

import ru.evdedor.dating.api.responses.ConversationCommentsResponse
import ru.evdedor.dating.api.responses.ConversationResponse
import ru.evdedor.dating.loaders.result.LoaderResult

import rx.Observable
import rx.functions.Func1

// Loads all comments of the conversation once it has been fetched
internal class CommentDiscussionFragmentNewConversationCommentGcmReceiverConversationMapper(
    private val receiver: CommentDiscussionFragment.NewConversationCommentGcmReceiver,
    private val accessToken: String?
) : Func1<ConversationResponse, Observable<ConversationCommentsResponse>> {
    override fun call(conversationResponse: ConversationResponse): Observable<ConversationCommentsResponse> {
        return when (LoaderResult.getResult(conversationResponse)) {
            // The !! operators throw if the access token or the comment number is null, even when
            // the result is OK.
            LoaderResult.OK -> receiver.fragment.conversationApi.getConversationComments(
                accessToken!!, receiver.fragment.mConversation.id, 0,
                conversationResponse.response?.comments?.number!!
            )
            LoaderResult.FAILED -> Observable.just(ConversationCommentsResponse(conversationResponse.exception))
        }
    }
}
