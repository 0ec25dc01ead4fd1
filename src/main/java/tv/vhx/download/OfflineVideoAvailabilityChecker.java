/*
 * Checks each completed offline download against the server and deletes the local copy when the
 * server answers 404 for that video's id. check() creates a one-off instance that holds the
 * context and sends one asynchronous fetchVideoInfo request per completed download. Results arrive
 * through Retrofit callbacks. A success, or any other failure, leaves the download in place.
 */
package tv.vhx.download;

import android.content.Context;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import tv.vhx.api.DBManager;
import tv.vhx.api.RestClient;
import tv.vhx.model.VHXOfflineVideo;
import tv.vhx.model.VHXVideo;
import tv.vhx.util.download.DLManager;

public class OfflineVideoAvailabilityChecker {
    private final Context context;

    private OfflineVideoAvailabilityChecker(Context context) {
        this.context = context;
    }

    public static void check(Context context) {
        OfflineVideoAvailabilityChecker instance = new OfflineVideoAvailabilityChecker(context);
        instance.startChecker();
    }

    private void startChecker() {
        List<VHXOfflineVideo> offlineVideos = DBManager.getCompletedDownloads();
        for(final VHXOfflineVideo offlineVideo : offlineVideos) {
            RestClient.getApiService().fetchVideoInfo(offlineVideo.vhxId, new Callback<VHXVideo>() {
                @Override
                public void success(VHXVideo vhxVideo, Response response) {
                    // all is good
                }

                @Override
                public void failure(RetrofitError error) {
                    // video no longer exists on the server
                    if (error.getResponse() != null && error.getResponse().getStatus() == 404) {
                        DLManager instance = DLManager.instance();
                        if (instance != null) {
                            instance.delete(context, offlineVideo);
                        }
                    }
                }
            });
        }
    }
}
