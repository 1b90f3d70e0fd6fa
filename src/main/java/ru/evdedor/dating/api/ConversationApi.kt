/*
 * Declares the conversation feature's remote calls as an interface. Each method takes the session
 * token first and returns an RxJava 1 Observable of a typed response, so callers subscribe to get
 * the result and the implementation supplies the transport. Conversations, comments, likes and
 * complaints are all addressed by integer ids.
 */
package ru.evdedor.dating.api

import ru.evdedor.dating.api.responses.ConversationCommentsResponse
import ru.evdedor.dating.api.responses.ConversationResponse
import ru.evdedor.dating.api.responses.ConversationsResponse
import ru.evdedor.dating.api.responses.GetLikesMeResponse
import ru.evdedor.dating.api.responses.LikeResponse
import ru.evdedor.dating.api.responses.Response

import rx.Observable

interface ConversationApi {

    /**
     * These are a page size and start position that callers can pass as limit and offset to the
     * paged comment calls; the implementation supplies their values.
     */
    val defaultLimit: Int
    val defaultOffset: Int

    fun getConversation(token: String, conversationId: Int): Observable<ConversationResponse>

    fun getConversations(token: String): Observable<ConversationsResponse>

    fun postConversation(token: String, latitude: Double, longitude: Double, text: String, attachment: String): Observable<ConversationsResponse>

    fun deleteConversation(token: String, conversationId: Int): Observable<ConversationsResponse>

    fun postConversationLike(token: String, conversationId: Int): Observable<LikeResponse>

    fun deleteConversationLike(token: String, conversationId: Int): Observable<LikeResponse>

    fun getConversationLikes(token: String, conversationId: Int): Observable<GetLikesMeResponse>

    fun getConversationComments(token: String, conversationId: Int, limit: Int, offset: Int): Observable<ConversationCommentsResponse>

    /**
     * Posting or deleting a comment returns a ConversationCommentsResponse and takes its paging as
     * offset then limit, which is the reverse of getConversationComments' limit then offset, so
     * positional arguments must be swapped between them. recipientId is nullable, so a comment
     * need not address anyone.
     */
    fun postConversationComment(token: String, conversationId: Int, text: String, recipientId: String?, offset: Int, limit: Int): Observable<ConversationCommentsResponse>

    fun deleteConversationComment(token: String, conversationId: Int, commentId: Int, offset: Int, limit: Int): Observable<ConversationCommentsResponse>

    fun postConversationComplaint(token: String, conversationId: Int): Observable<Response>

    fun postConversationCommentComplaint(token: String, commentId: Int): Observable<Response>

    fun postCommentLike(token: String, commentId: Int): Observable<LikeResponse>

    fun deleteCommentLike(token: String, commentId: Int): Observable<LikeResponse>

    fun getCommentLikes(token: String, commentId: Int, limit: Int): Observable<GetLikesMeResponse>

}
