/*
 * Declares the Retrofit interface the app uses to reach its HTTP API for search, comments, account
 * and token actions, settings and the watchlist. Retrofit turns each annotated method into a
 * request. Most results come back as RxJava Single or Completable values that send nothing until
 * subscribed. updateUserDisplayName instead returns a Call that the caller must execute or
 * enqueue. Annotation paths that start with a slash resolve against the base URL's host, while
 * @Url methods take the address from the caller.
 */
package tv.vhx.api

import com.vimeo.player.ott.models.Item

import io.reactivex.Completable
import io.reactivex.Single

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

import tv.vhx.api.models.ItemListPage
import tv.vhx.api.models.video.VideoFile
import tv.vhx.api.models.video.comment.Comment
import tv.vhx.api.models.video.comment.NewComment
import tv.vhx.ui.access.ProductIdsResponse
import tv.vhx.util.Branded

interface ApiServices {
    companion object {
        const val SEARCH_PAGE_SIZE = 50
        const val PURCHASES_PAGE_SIZE = 50
    }

    @GET
    fun fetchVideoUrl(@Url url: String): Single<List<VideoFile>>

    /**
     * With encoded = true the product value is inserted as given, without being URL-encoded again.
     * A null per_page is left out of the query, so the server chooses the page size. page defaults
     * to 1.
     */
    @GET("/collections")
    fun searchForCollections(
        @Query(encoded = true, value = "product") url: String,
        @Query(value = "query") query: String,
        @Query(value = "page") page: Int = 1,
        @Query(value = "per_page") pageSize: Int? = null
    ): Single<ItemListPage<Item>>

    @GET("/videos")
    fun searchForVideos(
        @Query(encoded = true, value = "product") url: String,
        @Query(value = "query") query: String,
        @Query(value = "page") page: Int = 1,
        @Query(value = "per_page") pageSize: Int? = null
    ): Single<ItemListPage<Item>>

    @GET("/sites/{site_id}/users/{user_id}/product_ids")
    fun fetchProductIds(
        @Path("site_id") siteId: String,
        @Path("user_id") userId: String
    ): Single<ProductIdsResponse>

    /**
     * Posts the email as a form field to a caller-supplied address, with the branded OAuth client
     * credentials filled in unless the caller passes others.
     */
    @FormUrlEncoded
    @POST
    fun forgotPassword(
        @Url url: String,
        @Field("email") email: String,
        @Field("client_id") clientId: String = Branded.oauthClientId,
        @Field("client_secret") clientSecret: String = Branded.oauthClientSecret
    ): Single<ResponseBody>

    /**
     * A null video drops the video parameter from the query entirely.
     */
    @GET("/comments")
    fun listCommentsForVideo(
        @Query(value = "video") video: Long?,
        @Query(value = "page") page: Int
    ): Single<ItemListPage<Comment>>

    /**
     * Unlike listCommentsForVideo, the video here is a String and the result is a single Comment
     * rather than a page.
     */
    @GET("/comments/{id}")
    fun listRepliesForComment(
        @Path("id") id: Long,
        @Query(value = "video") video: String,
        @Query("page") page: Int
    ): Single<Comment>

    @DELETE("/customers/{user_id}/soft_delete")
    fun deleteAccount(@Path("user_id") userId: String): Completable

    /**
     * Unlike the other endpoints, this returns a plain Call, so nothing is sent until the caller
     * executes or enqueues it.
     */
    @PUT("/settings")
    fun updateUserDisplayName(@Body options: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("/oauth/expire")
    fun expireToken(
        @Field("token") token: String
    ): Single<ResponseBody>

    @FormUrlEncoded
    @POST("/oauth/revoke")
    fun revokeToken(
        @Field("token") token: String,
        @Field("client_id") clientId: String,
        @Field("client_secret") clientSecret: String
    ): Single<ResponseBody>

    @FormUrlEncoded
    @POST("/oauth/revoke_others")
    fun revokeOthersToken(
        @Field("token") token: String,
        @Field("client_id") clientId: String,
        @Field("client_secret") clientSecret: String
    ): Single<ResponseBody>

    /**
     * A Completable completes on a successful response and errors otherwise; the response body is
     * not read.
     */
    @PUT("/settings")
    fun updateUserSettings(@Body requestBody: RequestBody?): Completable

    @PUT("/me/watchlist")
    fun addToWatchlist(@Body body: Map<String, String>): Completable

    /**
     * This DELETE carries no body; each map entry becomes a query parameter instead.
     */
    @DELETE("/me/watchlist")
    fun removeFromWatchlist(@QueryMap body: Map<String, String>): Completable

    @DELETE("/comments/{id}")
    fun deleteComment(@Path("id") id: Long): Completable

    @POST("/comments")
    fun postComment(@Body comment: NewComment): Single<Comment>

    /**
     * The reason is sent under the form field named unnecessary. When the reason is null, Retrofit
     * leaves that field out.
     */
    @FormUrlEncoded
    @POST("/comments/{id}/report")
    fun reportComment(
        @Path("id") id: Long,
        @Field("unnecessary") reason: String? = null
    ): Completable

}
