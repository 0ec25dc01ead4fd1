/*
 * Runs one video's offline sync on its own thread. If no offline record exists yet, it refreshes
 * the video's info, picks a file through the provider and asks DLManager to start the download. It
 * then polls the download once a second and reports progress to the provider until it completes,
 * is canceled or fails. The asynchronous callbacks and the polling loop share offlineVideo,
 * canceled and failed, which are volatile so the loop sees values set on other threads.
 * showSyncError sets failed, which stops the loop, and reports a failed update before onSyncError.
 */
package tv.vhx.util.download;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import tv.vhx.api.DBManager;
import tv.vhx.model.VHXOfflineVideo;
import tv.vhx.model.VHXVideo;
import tv.vhx.model.VHXVideoFile;

public class SyncThread extends Thread {

    private final Context context;
    private volatile boolean canceled;
    private VHXVideo syncingVideo;
    /**
     * Null until the download request succeeds; while it stays null the polling loop reports zero
     * bytes.
     */
    private volatile VHXOfflineVideo offlineVideo;
    private SyncThreadProvider syncThreadProvider;
    private final int SYNC_UPDATE_INTERVAL = 1000; //1 second
    private volatile boolean failed = false;

    public SyncThread(Context context, VHXVideo syncingVideo, VHXOfflineVideo offlineVideo, SyncThreadProvider syncThreadProvider) {
        super();
        this.syncThreadProvider = syncThreadProvider;
        this.context = context.getApplicationContext();
        this.syncingVideo = syncingVideo;
        this.offlineVideo = offlineVideo;
    }

    /**
     * Only raises a flag; the polling loop reads it on its next pass and exits after one last
     * update with success false.
     */
    public void cancel() {
        canceled = true;
    }

    @Override
    public void run() {
        //prepare the looper
        if (Looper.myLooper() == null) { Looper.prepare(); }

        // An existing offline record means the download was already requested, so only the polling
        // step runs.
        if (offlineVideo == null) {
            startDownload();
        }
        startCheckingDownload();
    }

    /** Trigger a Download process in the background */
    private void startDownload() {
        try {
            DBManager.refreshVideoInfo(syncingVideo, new Callback<VHXVideo>() {
                @Override
                public void success(VHXVideo video, Response response) {
                    syncingVideo = video;
                    syncingVideo.store();
                    //Continue on the callback thread's looper
                    Handler mainHandler = new Handler();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            List<VHXVideoFile> parsedVideoFiles = DBManager.getVideoFiles(syncingVideo);
                            VHXVideoFile videoFile = syncThreadProvider.getQualityFrom(parsedVideoFiles);
                            if (videoFile != null) {
                                // An m3u8 file is an HLS playlist rather than a single media file,
                                // so it is reported as unavailable instead of being queued.
                                if ("m3u8".equals(videoFile.format)) {
                                    syncThreadProvider.onVideoFileNotAvailable(SyncThread.this);
                                } else {
                                    DLManager.instance().download(context, syncingVideo, videoFile, syncThreadProvider.getParentTitle(), syncThreadProvider.getActionBarColor(), syncThreadProvider.getDomain(), new DLManager.DownloadRequestCallback() {
                                        @Override
                                        public void processed(boolean success) {
                                            if (success) {
                                                // Publishing the stored record here is what lets the
                                                // polling loop on the sync thread start reading
                                                // status and bytes.
                                                offlineVideo = DBManager.get(VHXOfflineVideo.class, syncingVideo.vhxId);
                                            } else {
                                                showSyncError();
                                            }
                                        }
                                    });
                                    DLManager.instance().download(context, DBManager.getSubtitles(syncingVideo));
                                }
                            } else {
                                showSyncError();
                            }
                        }
                    });
                }

                @Override
                public void failure(RetrofitError error) {
                    showSyncError();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();

            // A synchronous exception whose message mentions 403 or 404 is treated as an
            // authorization problem; any other exception becomes a generic sync error.
            if (ex.getMessage() != null && (ex.getMessage().contains("403") || ex.getMessage().contains("404"))) {
                syncThreadProvider.onNotAuthorizedError(syncingVideo);
            } else {
                syncThreadProvider.onSyncError(this);
            }
        }
    }

    /** Polls the current Download and reports its progress until it completes, is canceled or fails */
    private void startCheckingDownload() {
        long syncedBytes = 0;
        long totalBytes = 0;
        boolean syncComplete = false;
        boolean requiresWifi = false;

        while (!failed) {
            if (offlineVideo != null) {
                totalBytes = offlineVideo.totalBytes;
                syncedBytes = DLManager.instance().calculateBytes(context, offlineVideo);
                int status = DLManager.instance().getStatus(context, offlineVideo.downloadId);
                int reason = DLManager.instance().getReason(context, offlineVideo.downloadId);
                syncComplete = status == DownloadManager.STATUS_SUCCESSFUL;
                // Once set, canceled stays true. A failed download whose reason is
                // DLManager.DOWNLOAD_CANCELED counts as a cancel, not an error.
                canceled = canceled || (status == DownloadManager.STATUS_FAILED && reason == DLManager.DOWNLOAD_CANCELED);
                requiresWifi = reason == DownloadManager.PAUSED_QUEUED_FOR_WIFI;
                // Any other failure (no space, a network error) is reported as a sync error.
                if (status == DownloadManager.STATUS_FAILED && !canceled) {
                    showSyncError();
                    break;
                }
            }
            // The provider's return value matters only on completion. After a completed update the
            // loop stops only if the provider returns true; otherwise completion is reported again
            // on the next pass.
            boolean update = syncThreadProvider.onUpdateProgress(syncingVideo, syncedBytes, totalBytes, !canceled, syncComplete, requiresWifi);
            if ((update && syncComplete) || canceled)
                break;

            try {
                SyncThread.sleep(SYNC_UPDATE_INTERVAL);
            } catch (InterruptedException e) {
                // An interrupt is only logged; the loop keeps polling until failed, canceled or an
                // accepted completion ends it.
                e.printStackTrace();
            }
        }
    }

    public interface SyncThreadProvider {
        int getActionBarColor();

        String getParentTitle();

        VHXVideoFile getQualityFrom(List<VHXVideoFile> parsedVideoFiles);

        /**
         * The success argument carries not-canceled from the polling loop and false from
         * showSyncError.
         */
        boolean onUpdateProgress(VHXVideo video, long syncedBytes, long totalBytes, boolean success, boolean syncComplete, boolean requiresWifi);

        void onSyncError(SyncThread syncThread);

        String getDomain();

        void onNotAuthorizedError(VHXVideo video);

        void onVideoFileNotAvailable(SyncThread syncThread);
    }

    private void showSyncError() {
        failed = true;
        // Reports 0 of 1 bytes with success false, so the provider sees a failed progress state
        // before onSyncError runs.
        syncThreadProvider.onUpdateProgress(syncingVideo, 0, 1, false, false, false);
        syncThreadProvider.onSyncError(this);
    }
}
