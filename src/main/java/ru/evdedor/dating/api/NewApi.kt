/*
 * Declares the app's account-level remote calls: sign-in, profile, photos, subscriptions and
 * payments, ratings, push settings, user lists, search, matches, phone number and complaints.
 * enter and getAuthLogin take no session token and return a TokenResponse, while every other
 * method takes tokenSocial as its first argument. Each call returns an RxJava 1 Observable of a
 * typed response; the interface fixes only the shapes and an implementation supplies the
 * transport. Photo uploads use Retrofit 1's TypedFile and birth dates use Joda-Time's LocalDate.
 */
package ru.evdedor.dating.api

import org.joda.time.LocalDate

import retrofit.mime.TypedFile

import ru.evdedor.dating.api.body.PaymentType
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

import rx.Observable

interface NewApi {

    /**
     * tokenSocial is nullable here, so enter can be called with only the social network and that
     * network's user id.
     */
    fun enter(social: Social, userId: String, tokenSocial: String?): Observable<TokenResponse>

    fun getAuthLogin(login: String, password: String): Observable<TokenResponse>


    fun getAuthCode(tokenSocial: String): Observable<Response>

    fun postLogout(tokenSocial: String): Observable<Response>


    fun deleteUsersMe(tokenSocial: String): Observable<Response>

    fun getUsersMe(tokenSocial: String): Observable<GetUsersMeResponse>

    /**
     * Every profile field defaults to null, so a caller passes only the fields it changes, by
     * named arguments. Overriding implementations inherit these defaults and may not declare their
     * own. What a null field means is left to the implementation.
     */
    fun putUsersMe(tokenSocial: String,
                   name: String? = null,
                   birthDate: LocalDate? = null,
                   status: String? = null,
                   sex: Sex? = null,
                   photos: UserContent.Photos? = null,
                   interests: List<String>? = null): Observable<PutUsersMeResponse>

    fun deleteUsersMeInstagram(tokenSocial: String): Observable<Response>

    fun postUsersMeInstagram(tokenSocial: String, code: String): Observable<InstagramResponse>


    fun putUsersMeLocation(tokenSocial: String, latitude: Double, longitude: Double): Observable<Response>


    fun getUsersId(tokenSocial: String, userId: String): Observable<GetUsersIdResponse>


    fun getSubscription(tokenSocial: String): Observable<GetSubscriptionResponse>

    fun deleteSubscription(tokenSocial: String): Observable<Response>

    fun confirmSubscription(tokenSocial: String, transactionId: String): Observable<Response>

    /**
     * This has the same argument shape as postPayment: a required receipt with nullable signature
     * and plainData. It returns a PostSubscriptionResponse rather than a plain Response.
     */
    fun subscribeInapp(tokenSocial: String, type: PaymentType, receipt: String, signature: String?, plainData: String?): Observable<PostSubscriptionResponse>

    fun subscribeWriteoff(tokenSocial: String): Observable<PostSubscriptionResponse>


    /**
     * Two tokens are passed: tokenSocial is the session token as in every other call, and
     * tokenSocialSocial goes with the chosen social network. userId is nullable.
     */
    fun getPhotos(tokenSocial: String, social: Social, tokenSocialSocial: String, userId: String?): Observable<GetPhotosResponse>

    fun addPhoto(tokenSocial: String, name: String, description: String, file: TypedFile): Observable<AddPhotoResponse>

    /**
     * This overload adds an explicit avatar flag; the four-argument form leaves that choice to the
     * implementation.
     */
    fun addPhoto(tokenSocial: String, name: String, description: String, file: TypedFile, avatar: Boolean): Observable<AddPhotoResponse>

    fun deletePhoto(tokenSocial: String, id: String, name: String): Observable<Response>


    fun postRate(tokenSocial: String, userId: String, rate: Rate, comment: String?): Observable<PostRatesResponse>

    fun deleteRate(tokenSocial: String, userId: String): Observable<Response>


    fun getPushSettings(tokenSocial: String): Observable<GetPushSettingsResponse>

    /**
     * Settings are keyed by PushName. The reply is a GetPushSettingsResponse, so the caller
     * receives settings back without a separate getPushSettings call.
     */
    fun putPushSettings(tokenSocial: String, settings: Map<PushName, Boolean>): Observable<GetPushSettingsResponse>

    fun postPushTokens(tokenSocial: String, deviceToken: String): Observable<Response>


    fun getSubscriptionInfo(tokenSocial: String): Observable<SubscriptionInfoResponse>


    /**
     * These three list calls page by offset and count. getSearchUsers and getNewMatches take only
     * a limit, and getOldMatches takes a page number instead.
     */
    fun getLikedMe(tokenSocial: String, offset: Int, count: Int): Observable<UserListContentResponse>

    fun getNearMeByCity(tokenSocial: String, offset: Int, count: Int): Observable<UserListContentResponse>

    fun getNearMeByDistance(tokenSocial: String, offset: Int, count: Int): Observable<UserListContentResponse>


    fun getSearch(tokenSocial: String): Observable<SearchResponse>

    fun putSearch(tokenSocial: String, search: SearchContent): Observable<SearchResponse>

    fun getSearchUsers(tokenSocial: String, limit: Int): Observable<GetSearchUsersResponse>


    fun getNewMatches(tokenSocial: String, limit: Int): Observable<GetMatchesResponse>

    fun getOldMatches(tokenSocial: String, page: Int): Observable<GetMatchesResponse>

    /**
     * Because ids is vararg, one call can mark one or several matches as viewed; a List must first
     * be turned into an array and spread with the * operator.
     */
    fun postMatchesView(tokenSocial: String, vararg ids: String): Observable<Response>


    fun assignMsisdn(tokenSocial: String, msisdn: String): Observable<Response>

    /**
     * The msisdn is sent again alongside otpcode, so the caller has to keep the number it passed
     * to assignMsisdn.
     */
    fun confirmMsisdn(tokenSocial: String, msisdn: String, otpcode: String): Observable<Response>

    fun deleteMsisdn(tokenSocial: String): Observable<Response>


    fun getPaymentInfo(tokenSocial: String, platform: PaymentType): Observable<PaymentInfoResponse>

    fun postPayment(tokenSocial: String, platform: PaymentType, receipt: String, signature: String?, plainData: String?): Observable<Response>


    /**
     * type and text are both nullable, so a complaint may carry a BanReason, free text, both or
     * neither.
     */
    fun postComplaints(tokenSocial: String, userId: String, type: BanReason?, text: String?): Observable<Response>


    /**
     * build and version are required, while os is nullable.
     */
    fun putAppVersion(tokenSocial: String, build: String, version: String, os: String?): Observable<Response>


    /**
     * This uses the same two-token pattern as getPhotos, but here tokenSocialSocial is nullable,
     * as tokenSocial is in enter. The result is a PutUsersMeResponse, the same type that
     * putUsersMe returns.
     */
    fun updateProfileFromSocial(tokenSocial: String, social: Social, userId: String, tokenSocialSocial: String?): Observable<PutUsersMeResponse>
}
