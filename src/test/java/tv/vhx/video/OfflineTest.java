package tv.vhx.video;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import tv.vhx.api.DBManager;
import tv.vhx.model.PlayState;
import tv.vhx.model.VHXOfflineVideo;

import static org.junit.Assert.assertEquals;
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
        await(() -> "QUEUED".equals(text("video_detail_sync_text")));
        await(() -> "STOP SYNC".equals(text("video_detail_sync_text")));
        await(() -> "REMOVE".equals(text("video_detail_sync_text")));
        await(() -> !shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
        Notification notice = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Video synced successfully", notice.extras.getString(Notification.EXTRA_TITLE));

        openFromNotification(111);
        home.onNewIntent(shadowOf(notice.contentIntent).getSavedIntent());
        await(() -> "Behind the Lens".equals(text("package_section_title")));
        play();
        assertTrue(detail().getCurrentTrackInfo().getTrackURI().startsWith("file:"));
        assertTrue(detail().getCurrentTrackInfo().getTrackURI().endsWith("video-107.mp4"));
        assertTrue(new File(Uri.parse(detail().getCurrentTrackInfo().getTrackURI()).getPath()).length() > 0);
        advance(125);
        PlayState playState = DBManager.get(PlayState.class, 107L);
        assertEquals(0, playState.timecode);
        assertEquals(120, playState.duration);

        tap("sync_video");
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        tapText(dialog, "Remove");
        await(() -> "".equals(text("video_detail_sync_text")));
        assertEquals(null, DBManager.get(VHXOfflineVideo.class, 107L));
    }
}
