package tv.vhx.video;

import android.view.View;

import android.os.Looper;

import org.junit.Test;

import java.time.Duration;

import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Access check, quality, resume, subtitles and what follows the end of a video. */
public class PlaybackTest extends VideoTestBase {

    @Test
    public void lockedVideoOpensTheGateForAGuest() {
        startHome();
        openFromBrowse("City Lights");
        tap("play_button");
        assertTrue(gateShows("select_plan_layout"));
        assertFalse(view("video_wrapper").isShown());
    }

    @Test
    public void signedInViewerPlaysAtTheQualitySetInSettings() {
        signIn();
        inSettings("Video quality", "360p");
        startHome();
        openFromBrowse("City Lights");
        play();
        assertEquals("360p", detail().getCurrentTrackInfo().getQuality());
        assertEquals("02:20", text("video_total_time"));
    }

    @Test
    public void resumesFromTheServerPlayStateAndTheStoredOne() {
        signIn();
        startHome();
        openFromNotification(106);
        play();
        assertEquals("04:00", text("video_current_time"));
        openFromNotification(107);
        advance(31);
        openFromNotification(106);
        openFromNotification(107);
        advance(1);
        assertEquals("00:30", text("video_current_time"));
    }

    @Test
    public void aVideoPlayedAWhileJoinsContinueWatching() throws Exception {
        signIn();
        startHome();
        openFromBrowse("City Lights");
        play();
        advance(25);
        waitUntil(() -> timecodeAtServer(108) >= 20);
        tap("close_button");
        await(() -> {
            View title = findText(root(), "Continue Watching");
            return title != null && findText((View) title.getParent().getParent(), "City Lights") != null;
        });
    }

    @Test
    public void subtitlesPickerShowsTheChosenTrack() {
        startHome();
        openFromNotification(101);
        play();
        tap("subtitles_button");
        View list = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(findText(list, "None"));
        assertNotNull(findText(list, "Spanish"));
        tapText(list, "English");
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return findText(view("video_wrapper"), "Sample subtitle from the server stand-in.") != null;
        });
    }

    @Test
    public void continuousPlayCountsDownAndPlaysTheNextItem() {
        signIn();
        startHome();
        openFromBrowse("Behind the Lens");
        play();
        advance(110);
        assertTrue(view("continuous_layout").isShown());
        assertEquals("City Lights", text("continuous_title"));
        assertTrue(text("continuous_next").matches("Next video will begin in \\d+ seconds"));
        advance(15);
        waitUntil(() -> "City Lights".equals(text("package_section_title")));
        await(() -> view("video_wrapper").isShown() && text("video_current_time").startsWith("00:0"));
    }
}
