/*
 * Wraps a Retrofit 1 REST interface for conversations, their comments, likes and complaints as
 * RxJava 1 Observables. Each public method calls the matching method of the private
 * ConversationMethods interface. Any error is turned into a normal emission of a response object
 * built from the exception. The network work runs on the io scheduler and the result is delivered
 * on the Android main thread. The proxy for the interface is built lazily from the injected
 * RestAdapter, on the first call to any endpoint.
 */
package ru.evdedor.dating.api

import retrofit.RestAdapter
import retrofit.http.Body
import retrofit.http.DELETE
import retrofit.http.GET
import retrofit.http.Header
import retrofit.http.POST
import retrofit.http.Path
import retrofit.http.Query

import ru.evdedor.dating.api.body.ConversationBody
import ru.evdedor.dating.api.body.ConversationCommentBody
import ru.evdedor.dating.api.body.ConversationComplainBody
import ru.evdedor.dating.api.responses.ConversationCommentsResponse
import ru.evdedor.dating.api.responses.ConversationResponse
import ru.evdedor.dating.api.responses.ConversationsResponse
import ru.evdedor.dating.api.responses.GetLikesMeResponse
import ru.evdedor.dating.api.responses.LikeResponse
import ru.evdedor.dating.api.responses.Response

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Holds no per-request state. The only state is the lazily created proxy and the two paging
 * defaults. The same instance can serve many calls.
 */
class ConversationApiImpl(conversationRestAdapter: RestAdapter) : ConversationApi {
    /**
     * Page size that callers can pass to the paged comment methods. None of the methods here read
     * it themselves.
     */
    override val defaultLimit: Int = 10
    /**
     * The setter is private, so outside code can only read this starting offset. In the code shown
     * it keeps its initial 0.
     */
    override var defaultOffset: Int = 0
        private set

    /**
     * Kotlin's lazy delegate is synchronized by default, so RestAdapter.create runs once, on the
     * first request, even when calls come from several threads.
     */
    private val methods by lazy { conversationRestAdapter.create(ConversationApiImpl.ConversationMethods::class.java) }

    /**
     * onErrorResumeNext replaces any failure with a single ConversationsResponse that wraps the
     * exception. Subscribers therefore get onNext even for network or parse errors and must check
     * the response for an error instead of relying on onError. subscribeOn moves the HTTP call to
     * the io pool, and observeOn lets subscribers update views directly.
     */
    override fun getConversations(accessToken: String): Observable<ConversationsResponse> =
            methods.getConversations(accessToken)
                    .onErrorResumeNext { t -> Observable.just(ConversationsResponse(t as Exception)) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

    /**
     * Same error, thread and delivery pattern as the list call, but it targets a single
     * conversation by id.
     */
    override fun getConversation(accessToken: String, conversationId: Int): Observable<ConversationResponse> =
            methods.getConversation(accessToken, conversationId)
                    .onErrorResumeNext { t -> Observable.just(ConversationResponse(t as Exception)) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

    /**
     * The return type is inferred from the chain as Observable<ConversationsResponse>.
     * ConversationBody.create packs the coordinates, title and text into the JSON request body.
     */
    override fun postConversation(accessToken: String, latitude: Double, longitude: Double, title: String, text: String) =
            methods.postConversation(accessToken, ConversationBody.create(latitude, longitude, title, text))
                    .onErrorResumeNext { t -> Observable.just(ConversationsResponse(t as Exception)) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

    /**
     * Deleting answers with the same response type as the list call.
     */
    override fun deleteConversation(accessToken: String, conversationId: Int): Observable<ConversationsResponse> =
            methods.deleteConversation(accessToken, conversationId)
                    .onErrorResumeNext { t -> Observable.just(ConversationsResponse(t as Exception)) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

    /**
     * A freshly constructed ConversationComplainBody is sent as the request body. The result is
     * the base Response type, wrapping the exception on failure.
     */
    override fun postConversationComplaint(accessToken: String, conversationId: Int): Observable<Response> =
            methods.postConversationComplaint(accessToken, conversationId, ConversationComplainBody())
                    .onErrorResumeNext { t -> Observable.just(Response(t as Exception)) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

    /**
     * offset and limit go straight into the query string with no defaulting. For example, offset
     * 10 and limit 10 ask the server for the second page of ten comments.
     */
    override fun getConversationComments(accessToken: String, conversationId: Int, offset: Int, limit: Int): Observable<ConversationCommentsResponse> =
            methods.getConversationComments(accessToken, conversationId, offset, limit)
                    .onErrorResumeNext { t -> Observable.just(ConversationCommentsResponse(t as Exception)) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

    /**
     * recipientId may be null and is handed to ConversationCommentBody.create as is. offset and
     * limit are sent as query parameters alongside the body, so the response carries a page of
     * comments rather than only the new one.
     */
    override fun postConversationComment(accessToken: String, conversationId: Int, message: String, recipientId: String?, offset: Int, limit: Int): Observable<ConversationCommentsResponse> =
            methods.postConversationComment(accessToken, conversationId, ConversationCommentBody.create(message, recipientId), offset, limit)
                    .onErrorResumeNext { t -> Observable.just(ConversationCommentsResponse(t as Exception)) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

    /**
     * Takes paging parameters like the post call, so the reply is again a
     * ConversationCommentsResponse page.
     */
    override fun deleteConversationComment(accessToken: String, conversationId: Int, commentId: Int, offset: Int, limit: Int): Observable<ConversationCommentsResponse> =
            methods.deleteConversationComment(accessToken, conversationId, commentId, offset, limit)
                    .onErrorResumeNext { t -> Observable.just(ConversationCommentsResponse(t as Exception)) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

    /**
     * The comment is addressed only by its id, under /comments, with no conversation id in the
     * path.
     */
    override fun postConversationCommentComplaint(accessToken: String, commentId: Int): Observable<Response> =
            methods.postConversationCommentComplaint(accessToken, commentId, ConversationComplainBody())
                    .onErrorResumeNext { t -> Observable.just(Response(t as Exception)) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

    override fun postConversationLike(accessToken: String, conversationId: Int) =
            methods.postConversationLike(accessToken, conversationId, "")
                    .onErrorResumeNext { t -> Observable.just(LikeResponse(t as Exception)) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

    /**
     * Unliking uses DELETE on the same path as the like call and needs no body.
     */
    override fun deleteConversationLike(accessToken: String, conversationId: Int) =
            methods.deleteConversationLike(accessToken, conversationId)
                    .onErrorResumeNext { t -> Observable.just(LikeResponse(t as Exception)) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

    /**
     * Same empty-string body scheme as the conversation like, but the path is under /comments.
     */
    override fun postCommentLike(accessToken: String, commentId: Int) =
            methods.postCommentLike(accessToken, commentId, "")
                    .onErrorResumeNext { t -> Observable.just(LikeResponse(t as Exception)) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

    override fun deleteCommentLike(accessToken: String, commentId: Int) =
            methods.deleteCommentLike(accessToken, commentId)
                    .onErrorResumeNext { t -> Observable.just(LikeResponse(t as Exception)) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

    /**
     * The limit is fixed at 100 and no offset is sent, so one call requests at most 100 likes.
     * discussionId fills the {discussion_id} segment under /conversations.
     */
    override fun getConversationLikes(accessToken: String, discussionId: Int): Observable<GetLikesMeResponse> =
            methods.getConversationLikes(accessToken, discussionId, 100)
                    .onErrorResumeNext { t -> Observable.just(GetLikesMeResponse(t as Exception)) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

    /**
     * conversationId is passed into the discussionId slot of the interface method, and both ids
     * form the path. The limit is fixed at 100 here too.
     */
    override fun getCommentLikes(accessToken: String, conversationId: Int, commentId: Int): Observable<GetLikesMeResponse> =
            methods.getCommentLikes(accessToken, conversationId, commentId, 100)
                    .onErrorResumeNext { t -> Observable.just(GetLikesMeResponse(t as Exception)) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())



    /**
     * Retrofit builds a dynamic proxy from these annotations. Each method sends the token in a
     * header and returns an Observable that performs the request when subscribed.
     */
    private interface ConversationMethods {
        companion object {
            const val X_MTS_DATING_TOKEN = "X-Mts-Dating-Token"
        }

        // Fetches the conversation list with no paging parameters.
        @GET("/conversations")
        fun getConversations(@Header(X_MTS_DATING_TOKEN) accessToken: String): Observable<ConversationsResponse>

        @GET("/conversations/{conversation_id}")
        fun getConversation(@Header(X_MTS_DATING_TOKEN) accessToken: String,
                            @Path("conversation_id") conversationId: Int): Observable<ConversationResponse>

        @POST("/conversations")
        fun postConversation(@Header(X_MTS_DATING_TOKEN) accessToken: String, @Body conversationBody: ConversationBody): Observable<ConversationsResponse>

        @DELETE("/conversations/{conversation_id}")
        fun deleteConversation(@Header(X_MTS_DATING_TOKEN) accessToken: String,
                               @Path("conversation_id") conversationId: Int): Observable<ConversationsResponse>

        @POST("/conversations/{conversation_id}/complaints")
        fun postConversationComplaint(@Header(X_MTS_DATING_TOKEN) accessToken: String,
                                      @Path("conversation_id") conversationId: Int,
                                      @Body body: ConversationComplainBody): Observable<Response>

        // Retrofit encodes @Query values into the URL, for example ?offset=0&limit=10.
        @GET("/conversations/{conversation_id}/comments")
        fun getConversationComments(@Header(X_MTS_DATING_TOKEN) accessToken: String,
                                    @Path("conversation_id") conversationId: Int,
                                    @Query("offset") offset: Int,
                                    @Query("limit") limit: Int): Observable<ConversationCommentsResponse>

        // Mixes a JSON @Body with @Query parameters, so paging travels in the URL even on this
        // POST.
        @POST("/conversations/{conversation_id}/comments")
        fun postConversationComment(@Header(X_MTS_DATING_TOKEN) accessToken: String,
                                    @Path("conversation_id") conversationId: Int,
                                    @Body body: ConversationCommentBody,
                                    @Query("offset") offset: Int, @Query("limit") limit: Int): Observable<ConversationCommentsResponse>

        // Both path segments are required, so the comment id alone is not enough to delete a
        // comment.
        @DELETE("/conversations/{conversation_id}/comments/{comment_id}")
        fun deleteConversationComment(@Header(X_MTS_DATING_TOKEN) accessToken: String,
                                      @Path("conversation_id") conversationId: Int,
                                      @Path("comment_id") commentId: Int,
                                      @Query("offset") offset: Int,
                                      @Query("limit") limit: Int): Observable<ConversationCommentsResponse>


        // Unlike the other comment routes, this one sits under /comments and has no conversation
        // segment.
        @POST("/comments/{comment_id}/complaints")
        fun postConversationCommentComplaint(@Header(X_MTS_DATING_TOKEN) accessToken: String,
                                             @Path("comment_id") commentId: Int,
                                             @Body body: ConversationComplainBody):
                Observable<Response>

        // The String body is serialized by the RestAdapter's converter.
        @POST("/conversations/{conversation_id}/like")
        fun postConversationLike(@Header(X_MTS_DATING_TOKEN) accessToken: String,
                                 @Path("conversation_id") conversationId: Int,
                                 @Body body: String): Observable<LikeResponse>

        @DELETE("/conversations/{conversation_id}/like")
        fun deleteConversationLike(@Header(X_MTS_DATING_TOKEN) accessToken: String,
                                   @Path("conversation_id") conversationId: Int): Observable<LikeResponse>

        @POST("/comments/{comment_id}/like")
        fun postCommentLike(@Header(X_MTS_DATING_TOKEN) accessToken: String,
                            @Path("comment_id") commentId: Int,
                            @Body body: String): Observable<LikeResponse>

        @DELETE("/comments/{comment_id}/like")
        fun deleteCommentLike(@Header(X_MTS_DATING_TOKEN) accessToken: String,
                              @Path("comment_id") commentId: Int): Observable<LikeResponse>

        // The placeholder name discussion_id matches only the @Path annotation below it, not the
        // conversation_id used by the other routes.
        @GET("/conversations/{discussion_id}/likes")
        fun getConversationLikes(@Header(X_MTS_DATING_TOKEN) accessToken: String, @Path("discussion_id") discussionId: Int, @Query("limit") limit: Int): Observable<GetLikesMeResponse>

        // Nests the comment under its conversation, unlike postCommentLike and deleteCommentLike,
        // which address /comments/{comment_id} directly.
        @GET("/conversations/{discussion_id}/comments/{comment_id}/likes")
        fun getCommentLikes(@Header(X_MTS_DATING_TOKEN) accessToken: String, @Path("discussion_id") discussionId: Int, @Path("comment_id") commentId: Int, @Query("limit") limit: Int): Observable<GetLikesMeResponse>
    }
}
