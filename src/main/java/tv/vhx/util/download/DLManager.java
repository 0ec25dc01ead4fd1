package tv.vhx.util.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.activeandroid.query.Select;

import java.io.File;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import tv.vhx.BaseActivity;
import tv.vhx.Preferences;
import tv.vhx.api.DBManager;
import tv.vhx.api.RestClient;
import tv.vhx.api.VideoFileUrl;
import tv.vhx.model.VHXOfflineSubtitle;
import tv.vhx.model.VHXOfflineVideo;
import tv.vhx.model.VHXSubtitle;
import tv.vhx.model.VHXVideo;
import tv.vhx.model.VHXVideoFile;

/**
 * Offline copies of videos and their subtitles, downloaded by Android's DownloadManager into the
 * app's external movies folder. Each video download is recorded as a VHXOfflineVideo and each
 * subtitle as a VHXOfflineSubtitle; refreshQueue marks them completed once DownloadManager reports
 * success, which is what offline playback looks for.
 */
public class DLManager {

    /**
     * Reason reported for a download the app has removed (its id is no longer known to
     * DownloadManager), together with STATUS_FAILED. DownloadManager's own reasons are 1 to 4 and
     * 1000 to 1009, so this value never clashes with them.
     */
    public static final int DOWNLOAD_CANCELED = 2000;

    /**
     * DownloadManager's provider of this app's downloads; it changes on every progress update.
     */
    private static final Uri DOWNLOADS_URI = Uri.parse("content://downloads/my_downloads");

    private static DLManager instance;

    private DLManager() {
    }

    public static synchronized DLManager instance() {
        if (instance == null) {
            instance = new DLManager();
        }
        return instance;
    }

    /**
     * Resolves the file's source URL, enqueues it and saves the offline record (not completed).
     * The callback runs only after the record is saved, since the caller reads it right away.
     */
    public void download(final Context context, final VHXVideo video, final VHXVideoFile videoFile, final String parentTitle, final int color, final String domain, final DownloadRequestCallback callback) {
        final Context appContext = context.getApplicationContext();
        // The file's href is made relative by removing the base URL and its slash, as for playback.
        String fileUrl = videoFile.getHmURI().replaceAll(Preferences.with(appContext).getBaseUrl() + "/", "");
        RestClient.getApiService().fetchVideoUrl(fileUrl, new Callback<List<VideoFileUrl>>() {
            @Override
            public void success(List<VideoFileUrl> videoFileUrls, Response response) {
                String url = videoFileUrls != null && !videoFileUrls.isEmpty() ? videoFileUrls.get(0).getUrl() : null;
                boolean success = false;
                if (url != null) {
                    try {
                        File file = getDownloadFile(appContext, "video-" + video.vhxId + "." + getExtension(videoFile.format, "mp4"));
                        long downloadId = enqueue(appContext, url, file, video.name, parentTitle);

                        VHXOfflineVideo offlineVideo = new VHXOfflineVideo();
                        offlineVideo.vhxId = video.vhxId;
                        offlineVideo.downloadId = downloadId;
                        offlineVideo.path = Uri.fromFile(file).toString();
                        offlineVideo.videoTitle = video.name;
                        offlineVideo.packageTitle = parentTitle;
                        offlineVideo.shareUrl = domain;
                        offlineVideo.hmURI = video.hmURI;
                        offlineVideo.thumbnailUrl = video.getListThumbnail();
                        offlineVideo.quality = videoFile.quality;
                        offlineVideo.format = videoFile.format;
                        offlineVideo.duration = video.getFormattedDuration();
                        offlineVideo.color = color;
                        offlineVideo.totalBytes = videoFile.sizeBytes;
                        offlineVideo.downloadOrder = Preferences.with(appContext).getDownloadCount();
                        offlineVideo.completed = false;
                        offlineVideo.store();
                        success = true;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                callback.processed(success);
            }

            @Override
            public void failure(RetrofitError error) {
                error.printStackTrace();
                callback.processed(false);
            }
        });
    }

    /**
     * Enqueues the srt and vtt file of each subtitle that has no offline record yet. The record
     * takes the subtitle's id, which is how VHXSubtitle.getURIs finds the local paths.
     */
    public void download(Context context, List<VHXSubtitle> subtitles) {
        Context appContext = context.getApplicationContext();
        for (VHXSubtitle subtitle : subtitles) {
            if (DBManager.get(VHXOfflineSubtitle.class, subtitle.vhxId) != null) {
                continue;
            }
            try {
                VHXOfflineSubtitle offlineSubtitle = new VHXOfflineSubtitle();
                offlineSubtitle.vhxId = subtitle.vhxId;
                if (subtitle.srt != null) {
                    File file = getDownloadFile(appContext, "subtitle-" + subtitle.vhxId + ".srt");
                    offlineSubtitle.srtDownloadId = enqueue(appContext, subtitle.srt.replaceAll(" ", "%20"), file, subtitle.label, null);
                }
                if (subtitle.vtt != null) {
                    File file = getDownloadFile(appContext, "subtitle-" + subtitle.vhxId + ".vtt");
                    offlineSubtitle.vttDownloadId = enqueue(appContext, subtitle.vtt.replaceAll(" ", "%20"), file, subtitle.label, null);
                }
                offlineSubtitle.store();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * A DownloadManager.STATUS_* value. A download the app removed gives STATUS_FAILED.
     */
    public int getStatus(Context context, long downloadId) {
        int status = DownloadManager.STATUS_FAILED;
        Cursor cursor = query(context, downloadId);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
            cursor.close();
        }
        return status;
    }

    /**
     * DownloadManager's reason (PAUSED_* or ERROR_*, 0 otherwise). A download the app removed gives
     * DOWNLOAD_CANCELED.
     */
    public int getReason(Context context, long downloadId) {
        int reason = DOWNLOAD_CANCELED;
        Cursor cursor = query(context, downloadId);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
            }
            cursor.close();
        }
        return reason;
    }

    /**
     * Bytes downloaded so far. Without a DownloadManager entry, a completed copy counts in full and
     * anything else as 0.
     */
    public long calculateBytes(Context context, VHXOfflineVideo offlineVideo) {
        long bytes = offlineVideo.completed ? offlineVideo.totalBytes : 0;
        Cursor cursor = query(context, offlineVideo.downloadId);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                bytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            }
            cursor.close();
        }
        return bytes;
    }

    /**
     * Saves every finished download as completed, with its local path and real size, and drops
     * downloads that failed or were removed outside the app, so their screens go back to idle.
     * DownloadManager runs the queued downloads itself.
     */
    public void refreshQueue(Context context) {
        Context appContext = context.getApplicationContext();
        for (VHXOfflineVideo offlineVideo : DBManager.getIncompleteDownloads()) {
            Cursor cursor = query(appContext, offlineVideo.downloadId);
            if (cursor == null) {
                continue;
            }
            try {
                if (!cursor.moveToFirst()) {
                    delete(appContext, offlineVideo);
                    continue;
                }
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    long totalBytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    if (localUri != null) {
                        offlineVideo.path = localUri;
                    }
                    if (totalBytes > 0) {
                        offlineVideo.totalBytes = totalBytes;
                    }
                    offlineVideo.completed = true;
                    offlineVideo.store();
                } else if (status == DownloadManager.STATUS_FAILED) {
                    delete(appContext, offlineVideo);
                }
            } finally {
                cursor.close();
            }
        }

        for (VHXOfflineSubtitle offlineSubtitle : DBManager.getIncompleteSubtitles()) {
            if (offlineSubtitle.srtPath == null && offlineSubtitle.srtDownloadId != 0) {
                String localUri = getFinishedUri(appContext, offlineSubtitle.srtDownloadId);
                if (localUri != null) {
                    offlineSubtitle.srtPath = localUri;
                } else if (getStatus(appContext, offlineSubtitle.srtDownloadId) == DownloadManager.STATUS_FAILED) {
                    // Given up: the format counts as never requested.
                    remove(appContext, offlineSubtitle.srtDownloadId);
                    offlineSubtitle.srtDownloadId = 0;
                }
            }
            if (offlineSubtitle.vttPath == null && offlineSubtitle.vttDownloadId != 0) {
                String localUri = getFinishedUri(appContext, offlineSubtitle.vttDownloadId);
                if (localUri != null) {
                    offlineSubtitle.vttPath = localUri;
                } else if (getStatus(appContext, offlineSubtitle.vttDownloadId) == DownloadManager.STATUS_FAILED) {
                    remove(appContext, offlineSubtitle.vttDownloadId);
                    offlineSubtitle.vttDownloadId = 0;
                }
            }
            if (offlineSubtitle.srtDownloadId == 0 && offlineSubtitle.vttDownloadId == 0) {
                // store() saves nothing without a download id, so the record is dropped.
                offlineSubtitle.delete();
            } else {
                offlineSubtitle.store();
            }
        }
    }

    /**
     * Removes the video's download and file, the downloads and files of its subtitles, and their
     * records.
     */
    public void delete(Context context, VHXOfflineVideo offlineVideo) {
        Context appContext = context.getApplicationContext();
        remove(appContext, offlineVideo.downloadId);
        deleteFile(offlineVideo.path);

        List<VHXSubtitle> subtitles = new Select().from(VHXSubtitle.class).where("videoId=?", offlineVideo.vhxId).execute();
        for (VHXSubtitle subtitle : subtitles) {
            VHXOfflineSubtitle offlineSubtitle = DBManager.get(VHXOfflineSubtitle.class, subtitle.vhxId);
            if (offlineSubtitle != null) {
                remove(appContext, offlineSubtitle.srtDownloadId);
                remove(appContext, offlineSubtitle.vttDownloadId);
                deleteFile(offlineSubtitle.srtPath);
                deleteFile(offlineSubtitle.vttPath);
                offlineSubtitle.delete();
            }
        }

        offlineVideo.delete();
    }

    /**
     * Removes every download of this app and the download folder's files. The records are already
     * gone when this runs at sign-out, so DownloadManager's own list is used.
     */
    public void clearDownloads(Context context) {
        Context appContext = context.getApplicationContext();
        DownloadManager downloadManager = getDownloadManager(appContext);
        if (downloadManager != null) {
            Cursor cursor = downloadManager.query(new DownloadManager.Query());
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    downloadManager.remove(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
                }
                cursor.close();
            }
        }
        File folder = appContext.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        File[] files = folder != null ? folder.listFiles() : null;
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private static DownloadManager getDownloadManager(Context context) {
        return (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Wi-Fi only when the user asked for it. A file left at the destination is removed first.
     */
    private static long enqueue(Context context, String url, File file, String title, String description) {
        if (file.exists()) {
            file.delete();
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDestinationUri(Uri.fromFile(file));
        if (title != null) {
            request.setTitle(title);
        }
        if (description != null) {
            request.setDescription(description);
        }
        if (Preferences.with(context).isToSyncOverWifiOnly()) {
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        }
        return getDownloadManager(context).enqueue(request);
    }

    /**
     * Null when the download has not finished successfully.
     */
    private static String getFinishedUri(Context context, long downloadId) {
        String localUri = null;
        Cursor cursor = query(context, downloadId);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            }
            cursor.close();
        }
        return localUri;
    }

    private static Cursor query(Context context, long downloadId) {
        DownloadManager downloadManager = getDownloadManager(context);
        if (downloadManager == null) {
            return null;
        }
        return downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
    }

    private static void remove(Context context, long downloadId) {
        DownloadManager downloadManager = getDownloadManager(context);
        if (downloadManager != null && downloadId != 0) {
            downloadManager.remove(downloadId);
        }
    }

    /**
     * The path is a file URI (or a plain path).
     */
    private static void deleteFile(String path) {
        if (path == null) {
            return;
        }
        Uri uri = Uri.parse(path);
        File file = new File("file".equals(uri.getScheme()) ? uri.getPath() : path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * DownloadManager only writes to external storage, so the app's external movies folder is
     * used.
     */
    private static File getDownloadFile(Context context, String name) {
        File folder = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (folder == null) {
            throw new IllegalStateException("External storage is not available");
        }
        folder.mkdirs();
        return new File(folder, name);
    }

    private static String getExtension(String format, String fallback) {
        return format != null && format.matches("[A-Za-z0-9]+") ? format : fallback;
    }

    public interface DownloadRequestCallback {
        void processed(boolean success);
    }

    /**
     * Refreshes the queue whenever DownloadManager's list of this app's downloads changes, from
     * creation until onDestroy.
     */
    public static class DLManagerObserver extends ContentObserver {
        private final Context context;

        public DLManagerObserver(BaseActivity activity) {
            super(new Handler(Looper.getMainLooper()));
            this.context = activity.getApplicationContext();
            context.getContentResolver().registerContentObserver(DOWNLOADS_URI, true, this);
        }

        @Override
        public void onChange(boolean selfChange) {
            DLManager.instance().refreshQueue(context);
        }

        public void onDestroy() {
            context.getContentResolver().unregisterContentObserver(this);
        }
    }
}
