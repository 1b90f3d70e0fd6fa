/*
 * Implements the NewApi contract by forwarding each call to Retrofit 1 proxies built from two
 * RestAdapters: one for the main API and one for photo uploads. Each public method turns its
 * arguments into query values, path segments or body objects and calls the matching proxy method.
 * Most methods then map any failure into a response object that holds the exception, run the work
 * on the io scheduler and deliver the result on the Android main thread. Error mapping is done
 * either by inline lambdas or by the singleton mapper objects in the sibling files. The proxies
 * are built lazily, so no adapter is used until the first request. Callers check the returned
 * response for an exception instead of relying on onError, except where a method returns the raw
 * proxy Observable.
 */
package ru.evdedor.dating.api

import android.support.v4.util.Pair

import org.joda.time.LocalDate

import retrofit.RestAdapter
import retrofit.http.Body
import retrofit.http.DELETE
import retrofit.http.GET
import retrofit.http.Header
import retrofit.http.Multipart
import retrofit.http.POST
import retrofit.http.PUT
import retrofit.http.Part
import retrofit.http.Path
import retrofit.http.Query
import retrofit.mime.TypedFile

import ru.evdedor.dating.api.body.AppVersionBody
import ru.evdedor.dating.api.body.ConfirmSubscriptionBody
import ru.evdedor.dating.api.body.PaymentBody
import ru.evdedor.dating.api.body.PaymentParam
import ru.evdedor.dating.api.body.PaymentType
import ru.evdedor.dating.api.body.PostComplaintsBody
import ru.evdedor.dating.api.body.PostMatchesViewBody
import ru.evdedor.dating.api.body.PostPushTokensBody
import ru.evdedor.dating.api.body.PostRatesBody
import ru.evdedor.dating.api.body.PutUsersMeBody
import ru.evdedor.dating.api.body.PutUsersMeLocationBody
import ru.evdedor.dating.api.body.SubscriptionBody
import ru.evdedor.dating.api.body.SubscriptionConfirmation
import ru.evdedor.dating.api.body.SuperLike
import ru.evdedor.dating.api.body.SuperLikeBody
import ru.evdedor.dating.api.responses.AddPhotoResponse
import ru.evdedor.dating.api.responses.GetMatchesResponse
import ru.evdedor.dating.api.responses.GetPhotosResponse
import ru.evdedor.dating.api.responses.GetPushSettingsResponse
import ru.evdedor.dating.api.responses.GetSearchUsersResponse
import ru.evdedor.dating.api.responses.GetSubscriptionResponse
import ru.evdedor.dating.api.responses.GetUsersIdResponse
import ru.evdedor.dating.api.responses.GetUsersMeResponse
import ru.evdedor.dating.api.responses.InstagramResponse
import ru.evdedor.dating.api.responses.PaymentInfoResponse
import ru.evdedor.dating.api.responses.PostRatesResponse
import ru.evdedor.dating.api.responses.PostSubscriptionResponse
import ru.evdedor.dating.api.responses.PushName
import ru.evdedor.dating.api.responses.PushSettingsWrapper
import ru.evdedor.dating.api.responses.PutUsersMeResponse
import ru.evdedor.dating.api.responses.Response
import ru.evdedor.dating.api.responses.SearchResponse
import ru.evdedor.dating.api.responses.SubscriptionInfoResponse
import ru.evdedor.dating.api.responses.TokenResponse
import ru.evdedor.dating.api.responses.UserListContentResponse
import ru.evdedor.dating.api.responses.content.SearchContent
import ru.evdedor.dating.api.responses.content.UserContent
import ru.evdedor.dating.enums.BanReason
import ru.evdedor.dating.utils.Rate
import ru.evdedor.dating.utils.Sex
import ru.evdedor.dating.utils.Social
import ru.evdedor.dating.utils.Utils

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Takes two adapters so that addPhoto can reach a different base than every other call;
 * deletePhoto, although its path is under /storage, goes through apiRestAdapter.
 */
class NewApiImpl(apiRestAdapter: RestAdapter, storageRestAdapter: RestAdapter) : NewApi {

    /**
     * Retrofit proxy for ApiMethods, built by ApiMethodsInitializer on first access and reused
     * afterwards; Kotlin's lazy is synchronized by default, so concurrent first calls still build
     * only one proxy.
     */
    private val apiMethods: ApiMethods by lazy(ApiMethodsInitializer(apiRestAdapter))
    /**
     * Same lazy scheme for the upload proxy, which is built only when addPhoto first runs.
     */
    private val storageMethods: StorageMethods by lazy(StorageMethodsInitializer(storageRestAdapter))

    /**
     * onErrorResumeNext turns a failure into a response carrying the exception, so subscribers get no onError.
     * subscribeOn runs the request on the io scheduler, and observeOn delivers results and errors
     * on the Android main thread. Most methods below repeat this chain.
     */
    override fun getAuthCode(msisdn: String): Observable<Response> {
        // Sends a fixed app value and Utils.version as query parameters along with the phone
        // number; getAuthLogin and enter send the same pair.
        return apiMethods.getAuthCode(msisdn, "beeline", Utils.version)
                .onErrorResumeNext { t -> Observable.just(Response(t as Exception)) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Posts the msisdn together with the code to /auth/login; a failure becomes a TokenResponse
     * that holds the exception instead of a token.
     */
    override fun getAuthLogin(msisdn: String, code: String): Observable<TokenResponse> {
        return apiMethods.getAuthLogin(msisdn, code, "beeline", Utils.version)
                .onErrorResumeNext { t -> Observable.just(TokenResponse(t as Exception)) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * reason and message may be null and are handed to PostComplaintsBody.create unchanged, so
     * that factory decides how a missing reason is encoded.
     */
    override fun postComplaints(accessToken: String, userId: String, reason: BanReason?, message: String?): Observable<Response> {
        return apiMethods.postComplaints(accessToken, PostComplaintsBody.create(userId, reason, message))
                .onErrorResumeNext { t -> Observable.just(Response(t as Exception)) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Unlike most methods here, this chain has no observeOn, so the response is not moved to the
     * main thread and subscribers must switch threads themselves before touching views.
     */
    override fun getSearchUsers(accessToken: String, limit: Int): Observable<GetSearchUsersResponse> {
        return apiMethods.getSearchUsers(accessToken, limit)
                .onErrorResumeNext { t -> Observable.just(GetSearchUsersResponse(t as Exception)) }
                .subscribeOn(Schedulers.io())
    }

    /**
     * Chooses the endpoint from rate. SUPER_LIKE posts to /rates/superlike with rateMessage inside
     * SuperLike; for example, message "hi" gives SuperLikeBody(userId, SuperLike("hi")). Any other
     * rate posts a single (userId, rate) pair to /rates and ignores rateMessage. Each branch maps
     * errors to PostRatesResponse through its own mapper object.
     */
    override fun postRate(accessToken: String, userId: String, rate: Rate, rateMessage: String?): Observable<PostRatesResponse> {
        return if (rate == Rate.SUPER_LIKE)
            apiMethods.postSuperLike(accessToken, SuperLikeBody(userId, SuperLike(rateMessage)))
                    .onErrorResumeNext(NewApiImplPostSuperLikeErrorMapper)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
        else
            apiMethods.postRates(accessToken, PostRatesBody.create(Pair(userId, rate)))
                    .onErrorResumeNext(NewApiImplPostRatesErrorMapper)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
    }

    override fun enter(social: Social, accessToken: String, sessionSecretKey: String?): Observable<TokenResponse> {
        // Lowercases the Social constant name to build the type query value, so a constant named
        // ABC is sent as type=abc; updateProfileFromSocial and getPhotos use the same conversion.
        val socialName = social.name.toLowerCase()
        // A null sessionSecretKey leaves that query parameter out, because Retrofit skips null
        // query values.
        return apiMethods.enter(socialName, accessToken, sessionSecretKey, "beeline", Utils.version)
                .onErrorResumeNext { t -> Observable.just(TokenResponse(t as Exception)) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Authenticated counterpart of enter: the app token goes in the header, and the social type,
     * token and key go in the query. The reply is a PutUsersMeResponse, and failures are mapped by
     * NewApiImplUpdateProfileFromSocialErrorMapper.
     */
    override fun updateProfileFromSocial(accessToken: String, social: Social, accessTokenSocial: String, sessionSecretKey: String?): Observable<PutUsersMeResponse> {
        val socialName = social.name.toLowerCase()
        return apiMethods.updateProfileFromSocial(accessToken, socialName, accessTokenSocial, sessionSecretKey)
                .onErrorResumeNext(NewApiImplUpdateProfileFromSocialErrorMapper)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun putUsersMe(accessToken: String, name: String?, birthDate: LocalDate?, about: String?, sex: Sex?, photos: UserContent.Photos?, interests: List<String>?): Observable<PutUsersMeResponse> {
        // Builds a partial profile update. Each argument is copied into a fresh PutUsersMeBody as
        // given, and photos is flattened with getAll() only when it is non-null, otherwise the
        // field stays null. Whether null fields are left out of the JSON depends on the adapter's
        // converter.
        val body = PutUsersMeBody()
        body.name = name
        body.birthDate = birthDate
        body.about = about
        body.sex = sex
        body.photos = photos?.getAll()
        body.interests = interests
        return apiMethods.putUsersMe(accessToken, body)
                .onErrorResumeNext(NewApiImplPutUsersMeErrorMapper)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun addPhoto(accessToken: String, uid: String, name: String, file: TypedFile): Observable<AddPhotoResponse> {
        // Defaults isPrivate to false, so an upload through this overload always sends
        // private=false.
        return addPhoto(accessToken, uid, name, file, false)
    }

    override fun addPhoto(accessToken: String, uid: String, name: String, file: TypedFile, isPrivate: Boolean): Observable<AddPhotoResponse> {
        // This is the only call that goes through storageMethods. uid and name become path
        // segments and the file is sent as a multipart part.
        return storageMethods.addPhoto(accessToken, uid, name, file, isPrivate)
                .onErrorResumeNext { t -> Observable.just(AddPhotoResponse(t as Exception)) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun deletePhoto(accessToken: String, uid: String, photo: String): Observable<Response> {
        // Only the last path segment of photo is sent as the file name. For a/b/c.jpg,
        // lastIndexOf('/') is 3 and substring(4) gives c.jpg. With no slash the index is -1 and
        // the whole string is used.
        val lastIndex = photo.lastIndexOf('/')
        val name = photo.substring(lastIndex + 1)
        return apiMethods.deletePhoto(accessToken, uid, name)
                .onErrorResumeNext { t -> Observable.just(Response(t as Exception)) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun getPhotos(accessToken: String, social: Social, socialAccessToken: String, sessionSecretKey: String?): Observable<GetPhotosResponse> {
        val socialName = social.name.toLowerCase()
        // Queries /users/me/photos with the lowercased social type and with the social token and
        // key as query values.
        return apiMethods.getPhotos(accessToken, socialName, socialAccessToken, sessionSecretKey)
                .onErrorResumeNext { t -> Observable.just(GetPhotosResponse(t as Exception)) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun getUsersId(accessToken: String, id: String): Observable<GetUsersIdResponse> {
        // Sends the single id under the array-style key id[]; this method always passes exactly
        // one id.
        return apiMethods.getUsersId(accessToken, id)
                .onErrorResumeNext { t -> Observable.just(GetUsersIdResponse(t as Exception)) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun getUsersMe(accessToken: String): Observable<GetUsersMeResponse> {
        return apiMethods.getUsersMe(accessToken)
                .onErrorResumeNext { t -> Observable.just(GetUsersMeResponse(t as Exception)) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * GET /search; putSearch sends a SearchContent to the same path and receives the same
     * SearchResponse type.
     */
    override fun getSearch(accessToken: String): Observable<SearchResponse> {
        return apiMethods.getSearch(accessToken)
                .onErrorResumeNext { t -> Observable.just(SearchResponse(t as Exception)) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun getOldMatches(accessToken: String, limit: Int): Observable<GetMatchesResponse> {
        // Same endpoint as getNewMatches; only the new flag differs, 0 here and 1 there, sent as
        // an Int query value.
        return apiMethods.getMatches(accessToken, limit, 0)
                .onErrorResumeNext { t -> Observable.just(GetMatchesResponse(t as Exception)) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun getNewMatches(accessToken: String, limit: Int): Observable<GetMatchesResponse> {
        return apiMethods.getMatches(accessToken, limit, 1)
                .onErrorResumeNext { t -> Observable.just(GetMatchesResponse(t as Exception)) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun postPushTokens(accessToken: String, gcmToken: String): Observable<Response> {
        // Wraps the push token with PostPushTokensBody.create. Errors go through a mapper object
        // that produces the same Response(exception) as the inline lambdas.
        return apiMethods.postPushTokens(accessToken, PostPushTokensBody.create(gcmToken))
                .onErrorResumeNext(NewApiImplPostPushTokensErrorMapper)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun putUsersMeLocation(accessToken: String, lat: Double, lon: Double): Observable<Response> {
        // Coordinates are sent as given in a PutUsersMeLocationBody. No range check is made here,
        // so values outside -90..90 for latitude or -180..180 for longitude reach the server
        // unchanged.
        return apiMethods.putUsersMeLocation(accessToken, PutUsersMeLocationBody(lat, lon))
                .onErrorResumeNext(NewApiImplPutUsersMeLocationErrorMapper)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun postLogout(accessToken: String): Observable<Response> {
        // Sends an empty string as the POST body; the token header is the only other data.
        return apiMethods.postLogout(accessToken, "")
                .onErrorResumeNext(NewApiImplPostLogoutErrorMapper)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun deleteUsersMe(accessToken: String): Observable<Response> {
        // Removes the current account with a DELETE that carries only the token header.
        return apiMethods.deleteUsersMe(accessToken)
                .onErrorResumeNext { t -> Observable.just(Response(t as Exception)) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun putSearch(accessToken: String, body: SearchContent): Observable<SearchResponse> {
        return apiMethods.putSearch(accessToken, body)
                .onErrorResumeNext(NewApiImplPutSearchErrorMapper)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun postMatchesView(accessToken: String, vararg userIds: String): Observable<Response> {
        // The vararg ids become one list in a PostMatchesViewBody and are sent with PUT to
        // /matches/view. Calling with no ids sends an empty list.
        return apiMethods.postMatchesView(accessToken, PostMatchesViewBody(userIds.asList()))
                .onErrorResumeNext(NewApiImplPostMatchesViewErrorMapper)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun postUsersMeInstagram(accessToken: String, instagramAccessToken: String): Observable<InstagramResponse> {
        // The third-party token travels as a query value, with an empty string as the body.
        return apiMethods.postUsersMeInstagram(accessToken, instagramAccessToken, "")
                .onErrorResumeNext(NewApiImplPostUsersMeInstagramErrorMapper)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun deleteUsersMeInstagram(accessToken: String): Observable<Response> {
        return apiMethods.deleteUsersMeInstagram(accessToken)
                .onErrorResumeNext { t -> Observable.just(Response(t as Exception)) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun assignMsisdn(accessToken: String, msisdn: String): Observable<Response> {
        // assignMsisdn and confirmMsisdn form a pair. The first posts the number alone, and the
        // second posts the same number with a code, both as query values.
        return apiMethods.assignPhoneNumber(accessToken, msisdn)
                .onErrorResumeNext { t -> Observable.just(Response(t as Exception)) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun confirmMsisdn(accessToken: String, msisdn: String, code: String): Observable<Response> {
        return apiMethods.confirmMsisdn(accessToken, msisdn, code)
                .onErrorResumeNext { t -> Observable.just(Response(t as Exception)) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun confirmSubscription(accessToken: String, code: String): Observable<Response> {
        // The code is nested twice, first in SubscriptionConfirmation and then in
        // ConfirmSubscriptionBody, so the JSON takes the shape those body classes define.
        return apiMethods.confirmSubscription(accessToken, ConfirmSubscriptionBody(SubscriptionConfirmation(code)))
                .onErrorResumeNext { t -> Observable.just(Response(t as Exception)) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun deleteRate(accessToken: String, userId: String): Observable<Response> {
        // Removes a rate by sending the user id as the id query value of DELETE /rates.
        return apiMethods.deleteRate(accessToken, userId)
                .onErrorResumeNext { t -> Observable.just(Response(t as Exception)) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun getLikedMe(accessToken: String, offset: Int, limit: Int): Observable<UserListContentResponse> {
        // Paged: offset and limit are passed straight through. For example, offset 50 with limit
        // 50 asks for the second page of 50 users.
        return apiMethods.getLikedMe(accessToken, offset, limit)
                .onErrorResumeNext { t -> Observable.just(UserListContentResponse(t as Exception)) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun getPushSettings(accessToken: String): Observable<GetPushSettingsResponse> {
        // Returns the proxy Observable unchanged, with no error mapping and no scheduler
        // operators, so failures reach onError and the delivery thread depends on the adapter.
        return apiMethods.getPushSettings(accessToken)
    }

    override fun putPushSettings(accessToken: String, pushSettings: Map<PushName, Boolean>): Observable<GetPushSettingsResponse> {
        // The map of push names to flags is wrapped in PushSettingsWrapper; the reply has the same
        // type that getPushSettings returns.
        return apiMethods.putPushSettings(accessToken, PushSettingsWrapper(pushSettings))
                .onErrorResumeNext(NewApiImplPutPushSettingsErrorMapper)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun postPayment(accessToken: String, paymentType: PaymentType, tariff: String, googlePlayOrderId: String?, payload: String?): Observable<Response> {
        // postPayment and subscribeInapp build the same PaymentParam from type, tariff, order id
        // and payload, and differ only in the outer body class and endpoint. googlePlayOrderId and
        // payload may be null.
        return apiMethods.postPayment(accessToken, PaymentBody(PaymentParam(paymentType, tariff, googlePlayOrderId, payload)))
                .onErrorResumeNext(NewApiImplPostPaymentErrorMapper)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun getPaymentInfo(accessToken: String, type: PaymentType): Observable<PaymentInfoResponse> {
        // Lowercases the PaymentType constant name for the type query value, in the same way enter
        // does for Social.
        val typeName = type.name.toLowerCase()
        return apiMethods.getPaymentInfo(accessToken, typeName)
                .onErrorResumeNext { t -> Observable.just(PaymentInfoResponse(t as Exception)) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun getSubscriptionInfo(accessToken: String): Observable<SubscriptionInfoResponse> {
        // Calls the info_extended path, while getSubscription reads /users/me/subscription itself.
        return apiMethods.getSubscriptionInfo(accessToken)
                .onErrorResumeNext { t -> Observable.just(SubscriptionInfoResponse(t as Exception)) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun getSubscription(accessToken: String): Observable<GetSubscriptionResponse> {
        return apiMethods.getSubscription(accessToken)
                .onErrorResumeNext { t -> Observable.just(GetSubscriptionResponse(t as Exception)) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun subscribeWriteoff(accessToken: String): Observable<PostSubscriptionResponse> {
        // POSTs to /users/me/subscription with no body, while subscribeInapp posts a
        // SubscriptionBody to the same path. The two proxy overloads share a name and are told
        // apart by their parameters.
        return apiMethods.subscribe(accessToken)
                .onErrorResumeNext(NewApiImplSubscribeWriteoffErrorMapper)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun subscribeInapp(accessToken: String, paymentType: PaymentType, tariff: String, googlePlayOrderId: String?, payload: String?): Observable<PostSubscriptionResponse> {
        return apiMethods.subscribe(accessToken, SubscriptionBody(PaymentParam(paymentType, tariff, googlePlayOrderId, payload)))
                .onErrorResumeNext(NewApiImplSubscribeInappErrorMapper)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun deleteSubscription(accessToken: String): Observable<Response> {
        // DELETE on the same subscription path that subscribeWriteoff and subscribeInapp post to.
        return apiMethods.deleteSubscription(accessToken)
                .onErrorResumeNext { t -> Observable.just(Response(t as Exception)) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun deleteMsisdn(accessToken: String): Observable<Response> {
        return apiMethods.deleteMsisdn(accessToken)
                .onErrorResumeNext { t -> Observable.just(Response(t as Exception)) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun putAppVersion(accessToken: String, app: String, version: String, pushToken: String?): Observable<Response> {
        // Like getPushSettings, this returns the proxy Observable without error mapping or
        // schedulers. pushToken may be null and is stored in AppVersionBody as given.
        return apiMethods.putAppVersion(accessToken, AppVersionBody(app, version, pushToken))
    }

    override fun getNearMeByDistance(accessToken: String, offset: Int, limit: Int): Observable<UserListContentResponse> {
        // Omits strong, so the Kotlin default makes it true on every request from here.
        return apiMethods.getNearMeByDistance(accessToken, offset, limit)
                .onErrorResumeNext { t -> Observable.just(UserListContentResponse(t as Exception)) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun getNearMeByCity(accessToken: String, offset: Int, limit: Int): Observable<UserListContentResponse> {
        // Same paging as getNearMeByDistance, but on nearests_by_cities, which takes no strong
        // flag.
        return apiMethods.getNearMeByCity(accessToken, offset, limit)
                .onErrorResumeNext { t -> Observable.just(UserListContentResponse(t as Exception)) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    private interface ApiMethods {

        @GET("/auth/code")
        fun getAuthCode(@Query("msisdn") msisdn: String, @Query("app") app: String, @Query("version") appVersionName: String): Observable<Response>

        @GET("/auth/login")
        fun getAuthLogin(@Query("msisdn") msisdn: String, @Query("code") code: String, @Query("app") app: String, @Query("version") appVersionName: String): Observable<TokenResponse>

        @POST("/complaints")
        fun postComplaints(@Header("X-Mts-Dating-Token") accessToken: String,
                           @Body body: PostComplaintsBody): Observable<Response>

        @GET("/search/users")
        fun getSearchUsers(@Header("X-Mts-Dating-Token") accessToken: String, @Query("limit") limit: Int): Observable<GetSearchUsersResponse>

        @GET("/auth/enter")
        fun enter(@Query("type") type: String, @Query("access_token") socialAccessToken: String,
                  @Query("session_secret_key") sessionSecretKey: String?,
                  @Query("app") app: String, @Query("version") appVersionName: String): Observable<TokenResponse>

        @PUT("/users/me/social")
        fun updateProfileFromSocial(@Header("X-Mts-Dating-Token") accessToken: String,
                                    @Query("type") type: String, @Query("access_token") socialAccessToken: String,
                                    @Query("session_secret_key") sessionSecretKey: String?): Observable<PutUsersMeResponse>

        @PUT("/users/me")
        fun putUsersMe(@Header("X-Mts-Dating-Token") accessToken: String,
                       @Body body: PutUsersMeBody): Observable<PutUsersMeResponse>

        @DELETE("/storage/{user_id}/{file_name}")
        fun deletePhoto(@Header("X-Mts-Dating-Token") accessToken: String,
                        @Path(value = "user_id") uid: String, @Path(value = "file_name") fileName: String): Observable<Response>

        @GET("/users/me/photos")
        fun getPhotos(@Header("X-Mts-Dating-Token") accessToken: String,
                      @Query("type") type: String, @Query("access_token") socialAccessToken: String,
                      @Query("session_secret_key") sessionSecretKey: String?): Observable<GetPhotosResponse>

        @GET("/users")
        fun getUsersId(@Header("X-Mts-Dating-Token") accessToken: String,
                       @Query("id[]") id: String): Observable<GetUsersIdResponse>

        @GET("/users/me")
        fun getUsersMe(@Header("X-Mts-Dating-Token") accessToken: String): Observable<GetUsersMeResponse>

        @GET("/search")
        fun getSearch(@Header("X-Mts-Dating-Token") accessToken: String): Observable<SearchResponse>

        @POST("/rates/superlike")
        fun postSuperLike(@Header("X-Mts-Dating-Token") accessToken: String, @Body body: SuperLikeBody): Observable<PostRatesResponse>

        @POST("/rates")
        fun postRates(@Header("X-Mts-Dating-Token") accessToken: String, @Body body: PostRatesBody): Observable<PostRatesResponse>

        /**
         * isNew is always 0 or 1, set by getOldMatches and getNewMatches.
         */
        @GET("/matches")
        fun getMatches(@Header("X-Mts-Dating-Token") accessToken: String, @Query("limit") limit: Int, @Query("new") isNew: Int): Observable<GetMatchesResponse>

        @POST("/push_tokens")
        fun postPushTokens(@Header("X-Mts-Dating-Token") accessToken: String, @Body body: PostPushTokensBody): Observable<Response>

        @PUT("/users/me/location")
        fun putUsersMeLocation(@Header("X-Mts-Dating-Token") accessToken: String, @Body body: PutUsersMeLocationBody): Observable<Response>

        @POST("/auth/logout")
        fun postLogout(@Header("X-Mts-Dating-Token") accessToken: String, @Body body: String): Observable<Response>

        @DELETE("/users/me")
        fun deleteUsersMe(@Header("X-Mts-Dating-Token") accessToken: String): Observable<Response>

        @PUT("/search")
        fun putSearch(@Header("X-Mts-Dating-Token") accessToken: String, @Body body: SearchContent): Observable<SearchResponse>

        @PUT("/matches/view")
        fun postMatchesView(@Header("X-Mts-Dating-Token") accessToken: String, @Body body: PostMatchesViewBody): Observable<Response>

        @POST("/users/me/instagram")
        fun postUsersMeInstagram(@Header("X-Mts-Dating-Token") accessToken: String, @Query("access_token") instagramAccessToken: String, @Body body: String): Observable<InstagramResponse>

        @DELETE("/users/me/instagram")
        fun deleteUsersMeInstagram(@Header("X-Mts-Dating-Token") accessToken: String): Observable<Response>

        @POST("/users/me/msisdn")
        fun assignPhoneNumber(@Header("X-Mts-Dating-Token") accessToken: String, @Query("msisdn") msisdn: String): Observable<Response>

        @POST("/users/me/msisdn/confirm")
        fun confirmMsisdn(@Header("X-Mts-Dating-Token") accessToken: String, @Query("msisdn") msisdn: String,
                          @Query("code") code: String): Observable<Response>

        @POST("/users/me/subscription/confirm")
        fun confirmSubscription(@Header("X-Mts-Dating-Token") accessToken: String, @Body body: ConfirmSubscriptionBody): Observable<Response>

        @DELETE("/rates")
        fun deleteRate(@Header("X-Mts-Dating-Token") accessToken: String, @Query("id") userId: String): Observable<Response>

        @GET("/rates/received_likes")
        fun getLikedMe(@Header("X-Mts-Dating-Token") accessToken: String, @Query("offset") offset: Int, @Query("limit") limit: Int): Observable<UserListContentResponse>

        @GET("/users/me/push_settings")
        fun getPushSettings(@Header("X-Mts-Dating-Token") accessToken: String): Observable<GetPushSettingsResponse>

        @PUT("/users/me/push_settings")
        fun putPushSettings(@Header("X-Mts-Dating-Token") accessToken: String, @Body body: PushSettingsWrapper): Observable<GetPushSettingsResponse>

        @POST("/users/me/payment")
        fun postPayment(@Header("X-Mts-Dating-Token") accessToken: String, @Body body: PaymentBody): Observable<Response>

        @GET("/users/me/payment/info")
        fun getPaymentInfo(@Header("X-Mts-Dating-Token") accessToken: String, @Query("type") type: String): Observable<PaymentInfoResponse>

        @GET("/users/me/subscription/info_extended")
        fun getSubscriptionInfo(@Header("X-Mts-Dating-Token") accessToken: String): Observable<SubscriptionInfoResponse>

        @GET("/users/me/subscription")
        fun getSubscription(@Header("X-Mts-Dating-Token") accessToken: String): Observable<GetSubscriptionResponse>

        @POST("/users/me/subscription")
        fun subscribe(@Header("X-Mts-Dating-Token") accessToken: String): Observable<PostSubscriptionResponse>

        @POST("/users/me/subscription")
        fun subscribe(@Header("X-Mts-Dating-Token") accessToken: String, @Body body: SubscriptionBody): Observable<PostSubscriptionResponse>

        @DELETE("/users/me/subscription")
        fun deleteSubscription(@Header("X-Mts-Dating-Token") accessToken: String): Observable<Response>

        @DELETE("/users/me/msisdn")
        fun deleteMsisdn(@Header("X-Mts-Dating-Token") accessToken: String): Observable<Response>

        @PUT("/app_version")
        fun putAppVersion(@Header("X-Mts-Dating-Token") accessToken: String, @Body body: AppVersionBody): Observable<Response>

        /**
         * strong defaults to true in Kotlin. The default is filled in at the Kotlin call site, so
         * Retrofit only ever receives an explicit value.
         */
        @GET("/users/nearests")
        fun getNearMeByDistance(@Header("X-Mts-Dating-Token") accessToken: String,
                @Query("offset") offset: Int,
                @Query("limit") limit: Int,
                @Query("strong") strong: Boolean = true): Observable<UserListContentResponse>

        @GET("/users/nearests_by_cities")
        fun getNearMeByCity(@Header("X-Mts-Dating-Token") accessToken: String,
                @Query("offset") offset: Int,
                @Query("limit") limit: Int): Observable<UserListContentResponse>
    }

    /**
     * Kept separate from ApiMethods so that it can be bound to storageRestAdapter instead of the
     * main adapter.
     */
    private interface StorageMethods {

        @Multipart
        @POST("/storage/{user_id}/{name}")
        fun addPhoto(@Header("X-Mts-Dating-Token") accessToken: String,
                     @Path(value = "user_id") uid: String, @Path(value = "name") name: String,
                     @Part(value = "fileUpload") file: TypedFile, @Query("private") isPrivate: Boolean): Observable<AddPhotoResponse>
    }

    /**
     * Function0 handed to lazy. invoke builds the ApiMethods proxy from the adapter and runs at
     * most once per NewApiImpl instance.
     */
    private class ApiMethodsInitializer(private val apiRestAdapter: RestAdapter) : Function0<ApiMethods> {

        override fun invoke(): ApiMethods = apiRestAdapter.create(ApiMethods::class.java)
    }

    /**
     * Same role for StorageMethods, built from the storage adapter.
     */
    private class StorageMethodsInitializer(private val storageRestAdapter: RestAdapter) : Function0<StorageMethods> {

        override fun invoke(): StorageMethods = storageRestAdapter.create(StorageMethods::class.java)
    }

    companion object
}


/**
 * Page size of 50, declared at file level outside NewApiImpl, so it can be read without an
 * instance.
 */
val PAGE_SIZE = 50
