/*
 * Reacts to download-manager broadcasts. When a finished download is reported as successful and
 * matches a stored offline video, it posts a completion notification half a second later; tapping
 * it opens the home screen on that video. Whatever the action, it then asks DLManager to refresh
 * its queue, so every broadcast this receiver gets moves the queue on.
 */
package tv.vhx.util.download;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import tv.vhx.R;
import tv.vhx.api.DBManager;
import tv.vhx.browse.HomeActivity;
import tv.vhx.model.VHXOfflineVideo;

public class DownloadBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            // A missing id extra yields 0, which is looked up like any other id. The notification
            // path needs both a successful status and a stored offline video.
            final long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            final VHXOfflineVideo offlineVideo = DBManager.getOfflineVideo(downloadId);
            if (DLManager.instance().getStatus(context, downloadId) == DownloadManager.STATUS_SUCCESSFUL) {
                if (offlineVideo != null) {
                    // The notification is not shown inside onReceive; it is deferred by 500 ms on
                    // the current thread's looper.
                    new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showNotification(context, offlineVideo.vhxId);
                        }
                    }, 500);
                }
            }
        }
        DLManager.instance().refreshQueue(context);
    }

    private void showNotification(Context context, long vhxId) {
        Intent resultIntent = new Intent(context, HomeActivity.class);
        resultIntent.putExtra(HomeActivity.LAUNCH_VIDEO_EXTRA, vhxId);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its extras are
        // replaced and the latest video id wins.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        String title = "Video synced successfully";

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setTicker(title)
                .setContentTitle(title)
                .setContentText("Tap to see your offline videos")
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 0 is fixed, so a later completion replaces the earlier notification
        // instead of stacking.
        notificationManager.notify(0, builder.build());
    }
}
