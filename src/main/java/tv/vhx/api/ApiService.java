/*
 * Retrofit 1 interface describing the VHX REST API used by the app. Methods that take a Callback
 * run asynchronously and deliver the parsed body to it; methods that return a value block the
 * calling thread until the response arrives. Lists come back wrapped in ListHolder. Parameters
 * marked encodeValue=false or encode=false are put into the URL as given, so callers must pass
 * values already in URL form. Login, purchase, restore and status calls send a prebuilt TypedInput
 * body with JSON headers.
 */
package tv.vhx.api;

import retrofit.client.Response;

import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.HEAD;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedInput;

import tv.vhx.model.VHXCollection;
import tv.vhx.model.VHXComment;
import tv.vhx.model.VHXItem;
import tv.vhx.model.VHXListItem;
import tv.vhx.model.VHXVideo;

public interface ApiService {
    /**
     * The body is delivered as a raw String rather than parsed into a model.
     */
    @GET("/subscription/{id}")
    public void getSubscription(
            @Path("id") long subscriptionId,
            @Query("page") int page,
            Callback<String> callback
    );

    /**
     * product is inserted into the query unencoded, so it must already be URL-safe.
     */
    @GET("/browse")
    public void getBrowse(
            @Query(encodeValue=false, value="product") String product,
            @Query("page") int page,
            @Query("per_page") int per_page,
            Callback<ListHolder<VHXCollection>> callback
    );

    /**
     * path is inserted unencoded, so any slashes and query it carries are kept, and the page
     * number follows it as &page=N.
     */
    @GET("/{path}&page={page}")
    public void getBrowseItems(
            @Path(value="path", encode=false) String path,
            @Path("page") int page,
            Callback<ListHolder<VHXListItem>> callback
    );

    /**
     * The type filter is fixed in the path; only subscription and page vary.
     */
    @GET("/collections?type=series,movie,playlist")
    public void fetchBrowseAll(
            @Query(encodeValue=false, value="subscription") String subscription,
            @Query("page") int page,
            Callback<ListHolder<VHXListItem>> callback
    );

    @GET("/collections?type=category&subscription=:href")
    public void fetchCollections(
            @Query(encodeValue=false, value="subscription") String subscription,
            @Query("page") int page,
            Callback<ListHolder<VHXListItem>> callback
    );

    @GET("/collections?query=:query&subscription=:href")
    public void searchForCollections(
            @Query(encodeValue=false, value="subscription") String product,
            @Query("query") String query,
            @Query("page") int page,
            Callback<ListHolder<VHXListItem>>callback
    );

    /**
     * Blocking overload of the paged search with no page parameter; it must run off the main
     * thread.
     */
    @GET("/collections?query=:query&subscription=:href")
    public ListHolder<VHXListItem> searchForCollections(
            @Query(encodeValue=false, value="subscription") String product,
            @Query("query") String query
    );

    @GET("/collections/{id}")
    public void fetchCollectionInfo(
            @Path("id") long collectionId,
            Callback<VHXCollection> callback
    );

    @GET("/collections/{id}/watching")
    public void getCollectionWatching(
            @Path("id") long collectionId,
            Callback<ListHolder<VHXVideo>> callback
    );

    @GET("/collections/{id}/items")
    void fetchSubCollections(
            @Query(encodeValue=false, value="product") String product,
            @Path("id") long id,
            @Query("page") int page,
            Callback<ListHolder<VHXListItem>> callback
    );

    /**
     * Videos of one package, fetched by package hash one page at a time.
     */
    @GET("/videos")
    public void fetchPackageVideos(
            @Query("package") String packageHash,
            @Query("page") int page,
            Callback<ListHolder<VHXVideo>> callback
    );

    @GET("/videos?query=:query&subscription=:href")
    public void searchForVideos(
            @Query(encodeValue=false, value="subscription") String product,
            @Query("query") String query,
            @Query("page") int page,
            Callback<ListHolder<VHXVideo>> callback
    );

    @GET("/videos?query=:query&subscription=:href")
    public ListHolder<VHXListItem> searchForVideos(
            @Query(encodeValue=false, value="subscription") String product,
            @Query("query") String query
    );

    @GET("/videos?query=:query&package=:href")
    public void searchForPackageVideos(
            @Query(encodeValue=false, value="package") String packageHash,
            @Query("query") String query,
            @Query("page") int page,
            Callback<ListHolder<VHXVideo>> callback
    );

    @GET("/videos/{id}")
    public void fetchVideoInfo(
            @Path("id") long videoId,
            Callback<VHXVideo> callback
    );

    @GET("/packages/{id}")
    public void fetchVideos(
            @Path("id") long packageId,
            Callback<ListHolder<VHXVideo>> callback
    );

    /**
     * file_url is inserted unencoded, so a relative URL with its own slashes and query can be
     * requested as given. This form blocks and returns the parsed list.
     */
    @GET("/{file_url}")
    public List<VideoFileUrl> fetchVideoUrl(
            @Path(value="file_url", encode=false) String fileUrl
    );

    /**
     * Same request as above, delivered asynchronously.
     */
    @GET("/{file_url}")
    public void fetchVideoUrl(
            @Path(value="file_url", encode=false) String fileUrl,
            Callback<List<VideoFileUrl>> callback
    );

    /**
     * Same GET as above, but it returns the raw Response so the caller can read status and headers
     * itself.
     */
    @GET("/{file_url}")
    public Response fetchVideoUrlHeader(
            @Path(value="file_url", encode=false) String fileUrl
    );

    /**
     * Top-level comments of a video, one page at a time; fetchRepliesForComment pages the replies
     * under one comment the same way.
     */
    @GET("/comments")
    void fetchCommentsForVideo(
            @Query("video") String videoToken,
            @Query("page") int page,
            Callback<CommentsHolder> callback
    );

    @GET("/comments/{id}")
    void fetchRepliesForComment(
            @Path("id") long parentCommentId,
            @Query("video") String videoToken,
            @Query("page") int page,
            Callback<CommentsHolder> callback
    );

    @POST("/comments")
    void postComment(
            @Body Map<String, String> body,
            Callback<VHXComment> callback
    );

    @POST("/oauth/codes/")
    void fetchCode(
            @Body Map<String, String> payload,
            Callback<CodeResponse> callback
    );

    /**
     * Adding sends the video in a PUT body, while removing passes the video token as a query
     * parameter on DELETE.
     */
    @PUT("/me/watchlist")
    public void addToWatchlist(@Body Map<String, String> params, Callback<String> cb);

    @DELETE("/me/watchlist")
    public void removeFromWatchlist(@Query("video") String videoToken, Callback<String> callback);

    /**
     * per_page is fixed at 500 in the path, so the whole watchlist is requested in one call.
     */
    @GET("/me/watchlist?per_page=500")
    void getWatchlist(
            @Query(encodeValue=false, value="product") String product,
            Callback<ListHolder<VHXListItem>> callback
    );

    @GET("/me/watching")
    void getWatching(
            @Query(encodeValue=false, value="product") String product,
            Callback<ListHolder<VHXListItem>> callback
    );

    /**
     * Both settings updates send a PUT to the same endpoint; only the keys the caller puts in the
     * payload differ.
     */
    @PUT("/settings")
    void updateUserDisplayName(
            @Body Map<String, String> payload,
            Callback<String> callback
    );

    @PUT("/settings")
    void updatePassword(
            @Body Map<String, String> payload,
            Callback<String> callback
    );

    @GET("/library")
    public void fetchLibrary(
            @Query("page") int page,
            Callback<ListHolder<VHXItem>> callback
    );

    /**
     * Blocking form of the token request; the next method is its asynchronous twin.
     */
    @POST("/oauth/token")
    TokenHolder fetchToken(@Body Map<String, String> fields);

    @POST("/oauth/token")
    void fetchToken(@Body Map<String, String> fields, Callback<TokenHolder> callback);

    @POST("/devices")
    void sendPushToken(@Body Map<String, String> token, Callback<String> callback);

    /**
     * Third fetchToken overload: a GET for a device code, with client credentials sent as query
     * parameters.
     */
    @GET("/oauth/codes/{code}")
    void fetchToken(
            @Path("code") String code,
            @Query("client_id") String clientId,
            @Query("client_secret") String clientSecret,
            Callback<TokenHolder> callback
    );

    /**
     * The body is sent as it is under a JSON content type, so the caller must already have
     * serialised it to JSON.
     */
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json" })
    @POST("/login/")
    void getLogin(
            @Body TypedInput body,
            Callback<TokenHolder> cb
    );

    @Headers({
            "Accept: application/json",
            "Content-Type: application/json" })
    @POST("/customers")
    void postPurchase(
            @Body TypedInput body,
            Callback<CustomerResponse> cb
    );

    @Headers({
            "Accept: application/json",
            "Content-Type: application/json" })
    @POST("/customers/find_by_billing")
    void restore(
            @Body TypedInput body,
            Callback<CustomerResponse> cb
    );

    /**
     * emailHash is sent unencoded; product is URL-encoded as usual.
     */
    @GET("/customers/")
     void checkBrandedEmail(
            @Query(encodeValue=false, value="email") String emailHash,
            @Query("product") String product,
            Callback<BrandedLogin> cb
    );

    @GET("/me/")
    void checkSubscription(
            @Query("product") String product,
            Callback<BrandedLogin> cb
    );

    /**
     * A HEAD request returns no body, so the callback can only act on success, failure and status.
     */
    @HEAD("/customers/{id}?subscription=:href")
    void checkBranded(
            @Path("id") String id,
            @Query("subscription") String subscription,
            Callback<String> cb
    );

    /**
     * Posts to a full status URL taken from an earlier response; CheckThread calls this repeatedly
     * until a token arrives.
     */
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json" })
    @POST("/{status_url}")
    void checkStatus(
            @Body TypedInput body,
            @Path(value="status_url", encode=false) String status_url,
            Callback<TokenHolder> cb
    );
}
