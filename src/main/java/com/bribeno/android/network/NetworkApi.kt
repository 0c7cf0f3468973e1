/*
 * Declares the app's Retrofit calls and builds the client that carries them. Backend calls use
 * relative paths resolved against StaticData.BASE_URL, while the Facebook and Instagram calls use
 * absolute URLs that Retrofit uses unchanged. Each call returns an RxJava 2 Observable that Gson
 * fills from the JSON body, and the request is only sent when that Observable is subscribed.
 * Instances come from create(), whose interceptor can move the backend calls and the Graph calls
 * alike to another server.
 */
package com.bribeno.android.network

import com.bribeno.android.ui.commons.models.CommonListModel
import com.bribeno.android.ui.commons.models.CommonStatus
import com.bribeno.android.ui.discover.models.DiscoveryListModel
import com.bribeno.android.ui.discover.models.DislikeModel
import com.bribeno.android.ui.matching.models.ConversationList
import com.bribeno.android.ui.profile.models.FacebookPhotoListModel
import com.bribeno.android.ui.profile.models.InstaToken
import com.bribeno.android.utils.StaticData

import io.reactivex.Observable

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit calls to the backend (form POSTs with the session token in x-access-token, the same
 * paths and fields as their WebMethod twins) and to the Facebook and Instagram Graph APIs.
 */
interface NetworkApi {

    /**
     * Loads the discovery deck for the given coordinates; DiscoverFragment compares apiName with
     * this path to tell the load apart from other results.
     */
    @FormUrlEncoded
    @POST("api/v1/user/premium/user-list")
    fun getDiscoverAPI(
        @Header("x-access-token") token: String?,
        @Field("user_id") userId: String?,
        @Field("latitude") latitude: String?,
        @Field("longitude") longitude: String?
    ): Observable<DiscoveryListModel>

    /**
     * Reports one swipe on the opposite user.
     */
    @FormUrlEncoded
    @POST("api/v1/user/add/normal-user-swipe")
    fun swipeCountAPI(
        @Header("x-access-token") token: String?,
        @Field("user_id") userId: String?,
        @Field("opposite_user_id") oppositeId: String?
    ): Observable<CommonStatus>

    /**
     * Hides the opposite user; a Kotlin caller that omits disappearType sends "dislike".
     */
    @FormUrlEncoded
    @POST("api/v1/user/disappear")
    fun disLikeProfile(
        @Header("x-access-token") token: String?,
        @Field("user_id") userId: String?,
        @Field("opposite_user_id") oppositeId: String?,
        @Field("disappear_type") disappearType: String = "dislike"
    ): Observable<DislikeModel>

    /**
     * Asks the backend to bring back the profiles hidden for this user.
     */
    @FormUrlEncoded
    @POST("api/v1/user/reset-disappear")
    fun resetDiscoverAPI(
        @Header("x-access-token") token: String?,
        @Field("user_id") userId: String?
    ): Observable<CommonStatus>

    /**
     * bio_id_image_id carries either a bio id or an image id, and type tells the backend which one
     * it is.
     */
    @FormUrlEncoded
    @POST("api/v1/user/profile/add-reaction")
    fun addReactionAPI(
        @Header("x-access-token") token: String?,
        @Field("user_id") userId: String?,
        @Field("opposite_user_id") oppositeId: String?,
        @Field("emoji_id") emoji: String?,
        @Field("bio_id_image_id") summaryId: String?,
        @Field("type") type: String?
    ): Observable<CommonStatus>

    /** An about-section reaction has no bio or image, so its id is "0" and its type "about". */
    @FormUrlEncoded
    @POST("api/v1/user/profile/add-reaction")
    fun addAboutReactionAPI(
        @Header("x-access-token") token: String?,
        @Field("user_id") userId: String?,
        @Field("opposite_user_id") oppositeId: String?,
        @Field("emoji_id") emoji: String?,
        @Field("bio_id_image_id") summaryId: String = "0",
        @Field("type") type: String = "about"
    ): Observable<CommonStatus>

    /**
     * Fetches the report reasons; the chosen id goes back as report_reason_id in reportUserAPI.
     */
    @FormUrlEncoded
    @POST("api/v1/user/profile/report-reason-list")
    fun getReportReasonAPI(
        @Header("x-access-token") token: String?,
        @Field("user_id") userId: String?
    ): Observable<CommonListModel>

    /**
     * Sends both the chosen reason id and the free-text reason.
     */
    @FormUrlEncoded
    @POST("api/v1/user/profile/report")
    fun reportUserAPI(
        @Header("x-access-token") token: String?,
        @Field("user_id") userId: String?,
        @Field("opposite_user_id") oppositeId: String?,
        @Field("report_reason_id") reasonId: String?,
        @Field("reason") reason: String?
    ): Observable<CommonStatus>

    /**
     * Likes a bio or photo with an optional comment; the answer is parsed as DislikeModel like the
     * dislike call.
     */
    @FormUrlEncoded
    @POST("api/v1/user/profile/like-profile")
    fun addLikeAPI(
        @Header("x-access-token") token: String?,
        @Field("user_id") userId: String?,
        @Field("opposite_user_id") oppositeId: String?,
        @Field("bio_id_image_id") summaryId: String?,
        @Field("like_type") likeType: String?,
        @Field("comments") comment: String?,
        @Field("type") type: String?
    ): Observable<DislikeModel>

    /**
     * Takes no fields beyond the user id.
     */
    @FormUrlEncoded
    @POST("api/v1/user/update/note-for-view-more-profile")
    fun getMoreLikeAPI(
        @Header("x-access-token") token: String?,
        @Field("user_id") userId: String?
    ): Observable<CommonStatus>

    /**
     * Loads the messages between the user and match_user_id.
     */
    @FormUrlEncoded
    @POST("api/v1/user/profile/get-conversation-details")
    fun getConversationAPI(
        @Header("x-access-token") token: String?,
        @Field("user_id") userId: String?,
        @Field("match_user_id") matchUserId: String?
    ): Observable<ConversationList>

    /**
     * Multipart instead of form fields because a file travels with the message; each text value
     * must be wrapped in a RequestBody, and the file part carries its own name.
     */
    @Multipart
    @POST("api/v1/user/send/message")
    fun sendMessageAPI(
        @Header("x-access-token") token: String?,
        @Part("user_id") userId: RequestBody,
        @Part("match_user_id") oppositeUserId: RequestBody,
        @Part("message_type") messageType: RequestBody,
        @Part file: MultipartBody.Part
    ): Observable<ConversationList>

    /**
     * An absolute URL skips the base URL; the fields and type query values choose which photos and
     * attributes the Graph API returns.
     */
    @GET("https://graph.facebook.com/{id}/photos")
    fun getFacebookPhotos(
        @Path("id") facebookId: String?,
        @Query("access_token") accessToken: String?,
        @Query("fields") fields: String,
        @Query("type") type: String
    ): Observable<FacebookPhotoListModel>

    /**
     * The same Graph path as getFacebookPhotos but without a type parameter.
     */
    @GET("https://graph.facebook.com/{id}/photos")
    fun getFacebookTaggedPhotos(
        @Path("id") facebookId: String?,
        @Query("access_token") accessToken: String?,
        @Query("fields") fields: String
    ): Observable<FacebookPhotoListModel>

    /**
     * "me" means the access token alone decides whose media is listed.
     */
    @GET("https://graph.instagram.com/me/media")
    fun getInstagramPhotos(
        @Query("fields") fields: String,
        @Query("access_token") accessToken: String?
    ): Observable<FacebookPhotoListModel>

    /**
     * Trades an OAuth code for an InstaToken as a form POST; every field is required.
     */
    @FormUrlEncoded
    @POST("https://api.instagram.com/oauth/access_token")
    fun getInstaToken(
        @Field("client_id") clientId: String,
        @Field("client_secret") clientSecret: String,
        @Field("code") code: String,
        @Field("grant_type") grantType: String,
        @Field("redirect_uri") redirectUri: String
    ): Observable<InstaToken>

    /**
     * Named companion, so callers write NetworkApi.create().
     */
    companion object Factory {
        // Each call builds a new OkHttpClient and Retrofit, so holders should keep the result
        // rather than call this per request.
        fun create(): NetworkApi = Retrofit.Builder()
            .baseUrl(StaticData.BASE_URL)
            // With "bribeno.backend" set, the Facebook and Instagram calls go to that backend too.
            .client(OkHttpClient.Builder().addInterceptor { chain ->
                val backend = System.getProperty("bribeno.backend")?.toHttpUrl()
                // The original URL keeps its path and query; only its scheme, host and port can
                // change below.
                val url = chain.request().url
                // The property is read again on every request, so setting or clearing it takes
                // effect on the next call. If the value has no explicit port, HttpUrl uses the
                // scheme's default. If the value is not an http or https URL, toHttpUrl throws and
                // the call fails.
                chain.proceed(if (backend == null) chain.request() else chain.request().newBuilder()
                    .url(url.newBuilder().scheme(backend.scheme).host(backend.host).port(backend.port).build()).build())
            }.build())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(NetworkApi::class.java)
    }
}
