package tv.vhx.start;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The download manager's own work, which Robolectric's ShadowDownloadManager leaves out (it keeps
 * the enqueued requests and never downloads): on the main looper, every TICK_MILLIS, each new
 * request is fetched from its URI to its destination; its bytes then show as arriving over
 * TRANSFER_MILLIS of wall time (the SyncThread that watches them sleeps on the wall clock), and it
 * ends successful (or failed when the fetch fails) with ACTION_DOWNLOAD_COMPLETE broadcast. Each
 * change is announced on the provider URI the app observes.
 */
final class Downloads implements Runnable {

    private static final long TICK_MILLIS = 100, TRANSFER_MILLIS = 2000;
    private static final Uri MY_DOWNLOADS = Uri.parse("content://downloads/my_downloads");

    private final Application app;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** When each download began, by id. */
    private final Map<Long, Long> started = new HashMap<>();

    Downloads(Application app) {
        this.app = app;
    }

    @Override
    public void run() {
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        try (Cursor cursor = manager.query(new DownloadManager.Query())) {
            while (cursor.moveToNext()) {
                step(shadowOf(shadowOf(manager).getRequest(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)))));
            }
        }
        handler.postDelayed(this, TICK_MILLIS);
    }

    private void step(ShadowDownloadManager.ShadowRequest request) {
        int status = request.getStatus();
        if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
            return;
        }
        Long start = started.get(request.getId());
        if (start == null) {
            started.put(request.getId(), System.currentTimeMillis());
            try (InputStream in = new URL(request.getUri().toString()).openStream()) {
                request.setTotalSize(Files.copy(in, new File(request.getDestination().getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING));
                request.setStatus(DownloadManager.STATUS_RUNNING);
            } catch (Exception e) {
                request.setStatus(DownloadManager.STATUS_FAILED);
            }
        } else {
            long elapsed = System.currentTimeMillis() - start;
            request.setBytesSoFar(Math.min(request.getTotalSize(), request.getTotalSize() * elapsed / TRANSFER_MILLIS));
            if (elapsed >= TRANSFER_MILLIS) {
                request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            }
        }
        app.getContentResolver().notifyChange(MY_DOWNLOADS, null);
        if (request.getStatus() == DownloadManager.STATUS_SUCCESSFUL || request.getStatus() == DownloadManager.STATUS_FAILED) {
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, request.getId()).setPackage(app.getPackageName()));
        }
    }
}
