/*
 * Retrofit interface whose two methods each send an asynchronous GET to /pixel.gif, with every map
 * entry as a query parameter.
 */
package tv.vhx.api;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.QueryMap;

public interface AnalyticsService {

    @GET("/pixel.gif")
    public void sendAnalytics(@QueryMap Map<String, Object> options, Callback<String> cb);

    @GET("/pixel.gif")
    public void sendVideoAnalytics(@QueryMap Map<String, Object> options, Callback<String> cb);

}
