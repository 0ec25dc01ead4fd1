package tv.vhx.video;

import android.app.AlertDialog;
import android.widget.ListView;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

import tv.vhx.start.PlayServicesShadow;
import tv.vhx.util.chromecast.CastHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Casting the playing video to the stand-in device, driving it, and coming back. */
@Config(shadows = PlayServicesShadow.class)
public class CastTest extends VideoTestBase {

    @Test
    public void castsThePlayingVideoAtItsPositionAndResumesLocallyOnDisconnect() throws Exception {
        signIn();
        startHome();
        openFromNotification(106);
        play();
        advance(5); // local playback at 04:05 (play state 240 s)
        view("media_route_button").performClick();
        idle();
        ListView routes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Living Room TV (stand-in)", routes.getItemAtPosition(0).toString());
        shadowOf(routes).performItemClick(0);
        idle();
        await(() -> device() != null && device().isPlaying());
        assertEquals("The Long Road", device().getMediaInfo().getMetadata().getString(MediaMetadata.KEY_TITLE));
        assertEquals(1, appListeners()); // one status listener of the app, however often it refreshed
        long position = device().getApproximateStreamPosition();
        assertTrue("cast at " + position, position >= 244000 && position < 250000);
        tap("video_action_button"); // the app's controller drives the device
        idle();
        assertFalse(device().isPlaying());
        tap("video_action_button");
        advance(1);
        assertTrue(device().isPlaying());
        advance(10);
        view("media_route_button").performClick();
        idle();
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Stop casting");
        advance(6); // local playback resumes from the device's position (~04:16)
        assertTrue(text("video_current_time"), text("video_current_time").startsWith("04:2"));
    }

    /** How many of the app's status listeners the receiver's player holds. */
    private long appListeners() throws Exception {
        Field listeners = RemoteMediaClient.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        return ((List<?>) listeners.get(device())).stream().filter(l -> l.getClass().getName().startsWith(CastHelper.class.getName())).count();
    }

    /** The stand-in receiver's player, or null while no session is connected. */
    private RemoteMediaClient device() {
        CastSession session = CastContext.getSharedInstance(context).getSessionManager().getCurrentCastSession();
        return session == null ? null : session.getRemoteMediaClient();
    }
}
