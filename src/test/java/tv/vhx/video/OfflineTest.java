/*
 * Tests saving a video offline from end to end. A signed-in viewer starts the sync from the
 * detail. The Downloads helper fetches the file on main-looper ticks and completes it after its
 * two-second wall-clock transfer. The app then notifies, plays the local file and removes it. Two
 * further cases make a sync fail: one marks the download manager's request failed, and one runs a
 * SyncThread whose provider finds nothing.
 */
package tv.vhx.video;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicBoolean;

import tv.vhx.R;

import tv.vhx.api.DBManager;
import tv.vhx.model.PlayState;
import tv.vhx.model.VHXOfflineVideo;
import tv.vhx.model.VHXVideo;
import tv.vhx.util.download.SyncThread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Saving a video offline, its completion notice, playing the saved file and removing it. */
public class OfflineTest extends VideoTestBase {

    @Test
    public void downloadCompletesNotifiesPlaysOfflineAndIsRemoved() {
        signIn();
        startHome();
        openFromNotification(107);
        tap("sync_video");
        // The label steps through these three texts in this order as the request is queued, runs
        // and completes; each await idles the main looper 50 ms at a time, which also lets
        // Downloads tick every 100 ms.
        await(() -> "QUEUED".equals(text("video_detail_sync_text")));
        await(() -> "STOP SYNC".equals(text("video_detail_sync_text")));
        await(() -> "REMOVE".equals(text("video_detail_sync_text")));
        await(() -> !shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
        Notification notice = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Video synced successfully", notice.extras.getString(Notification.EXTRA_TITLE));

        // Moving to another video first means the title only returns to Behind the Lens if the
        // notification's saved intent reopens it.
        openFromNotification(111);
        home.onNewIntent(shadowOf(notice.contentIntent).getSavedIntent());
        await(() -> "Behind the Lens".equals(text("package_section_title")));
        play();
        assertTrue(detail().getCurrentTrackInfo().getTrackURI().startsWith("file:"));
        assertTrue(detail().getCurrentTrackInfo().getTrackURI().endsWith("video-107.mp4"));
        assertTrue(new File(Uri.parse(detail().getCurrentTrackInfo().getTrackURI()).getPath()).length() > 0);
        // 125 s runs past the 120 s length, so the stored play state holds the full duration with
        // the timecode back at 0.
        advance(125);
        PlayState playState = DBManager.get(PlayState.class, 107L);
        assertEquals(0, playState.timecode);
        assertEquals(120, playState.duration);

        // On a synced video the same button asks in a dialog before removing; an emptied label and
        // a missing offline row show that the removal went through.
        tap("sync_video");
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        tapText(dialog, "Remove");
        await(() -> "".equals(text("video_detail_sync_text")));
        assertEquals(null, DBManager.get(VHXOfflineVideo.class, 107L));
    }

    @Test
    public void aFailedDownloadIsReportedAsASyncError() {
        signIn();
        startHome();
        openFromNotification(107);
        tap("sync_video");
        // The offline row carries the download id, so the test waits for it before marking that
        // request failed.
        await(() -> DBManager.get(VHXOfflineVideo.class, 107L) != null);
        DownloadManager downloads = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Downloads returns early for a failed request, so this status stays as set.
        shadowOf(shadowOf(downloads).getRequest(DBManager.get(VHXOfflineVideo.class, 107L).downloadId)).setStatus(DownloadManager.STATUS_FAILED);
        await(() -> context.getString(R.string.sync_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aVideoWithNoFileOfTheChosenQualityIsReportedAsASyncError() throws Exception {
        signIn();
        VHXVideo video = new VHXVideo();
        video.vhxId = 107;
        AtomicBoolean reported = new AtomicBoolean();
        // A provider that finds no file: null, false and 0 for everything, and notes the error.
        SyncThread sync = new SyncThread(context, video, null, (SyncThread.SyncThreadProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SyncThread.SyncThreadProvider.class}, (proxy, method, args) -> {
                    // compareAndSet only writes while the flag is false, so the flag turns true at
                    // the first onSyncError call and stays true.
                    reported.compareAndSet(false, method.getName().equals("onSyncError"));
                    return method.getReturnType() == boolean.class ? false : method.getReturnType() == int.class ? 0 : null;
                }));
        sync.start();
        await(reported::get);
        // The join waits at most 3 s, and by then the thread has to have ended after reporting the
        // error.
        sync.join(3000);
        assertFalse(sync.isAlive());
    }
}
