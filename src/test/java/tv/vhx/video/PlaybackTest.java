/*
 * Tests playback on the phone home. It covers the gate for a guest, the quality chosen in
 * Settings, resuming, Continue Watching, subtitles, the continuous-play countdown, a playlist
 * position past its end and the Playlist parcel. The interface cases run through VideoTestBase,
 * whose advance and await move the main looper's clock.
 */
package tv.vhx.video;

import android.os.Parcel;
import android.view.View;

import android.os.Looper;

import org.junit.Test;

import java.time.Duration;
import java.util.Collections;

import org.robolectric.shadows.ShadowDialog;

import tv.vhx.api.DBManager;
import tv.vhx.model.VHXVideo;
import tv.vhx.video.playback.PlaybackInfo;
import tv.vhx.video.playback.Playlist;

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
        // A guest gets the plan-selection step of the gate, and the player stays hidden.
        assertTrue(gateShows("select_plan_layout"));
        assertFalse(view("video_wrapper").isShown());
    }

    @Test
    public void signedInViewerPlaysAtTheQualitySetInSettings() {
        signIn();
        // Quality is set before the home starts, so it is in place before playback; 02:20 is a
        // total of 140 s.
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
        // The 04:00 start comes from the play state the server holds for this video.
        assertEquals("04:00", text("video_current_time"));
        openFromNotification(107);
        advance(31);
        // Leaving 107 for 106 and coming back shows 107 at 00:30 after one more second, not at
        // zero.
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
        // Waits until the server has received a timecode of at least 20 s before closing the
        // player.
        waitUntil(() -> timecodeAtServer(108) >= 20);
        tap("close_button");
        await(() -> {
            View title = findText(root(), "Continue Watching");
            // Only the title's grandparent is searched, so City Lights must appear near the
            // Continue Watching heading, not just anywhere on screen.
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
            // Idles 100 ms per check so the subtitle cue can come due.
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
        // At 110 s into the 120 s video the countdown to the next item shows; 15 s more ends it,
        // and the next item opens near its start.
        advance(110);
        assertTrue(view("continuous_layout").isShown());
        assertEquals("City Lights", text("continuous_title"));
        assertTrue(text("continuous_next").matches("Next video will begin in \\d+ seconds"));
        advance(15);
        waitUntil(() -> "City Lights".equals(text("package_section_title")));
        await(() -> view("video_wrapper").isShown() && text("video_current_time").startsWith("00:0"));
    }

    @Test
    public void aPositionPastThePlaylistsEndRecordsItsLastItemAsPlaying() {
        startHome();
        openFromNotification(107);
        // Opening 101 first means the title change to Behind the Lens can only come from the
        // fragment built below.
        openFromNotification(101);
        Playlist playlist = Playlist.fromVideos(Collections.singletonList(DBManager.get(VHXVideo.class, 107L)));
        // Position 2 lies past the end of a one-item playlist, yet the playing video is recorded
        // as 107, its only item.
        home.navigateToFragment(VideoDetailFragment.newInstance(playlist, 107, "Studio", 2));
        await(() -> "Behind the Lens".equals(text("package_section_title")));
        play();
        assertEquals(107, PlaybackInfo.getCurrentPlayingVideo(context).vhxId);
    }

    @Test
    public void playlistsComeBackFromAParcelAsATypedArray() {
        Parcel parcel = Parcel.obtain();
        parcel.writeTypedArray(new Playlist[]{new Playlist(), new Playlist()}, 0);
        // Rewinding to 0 lets createTypedArray read back the two written entries.
        parcel.setDataPosition(0);
        assertEquals(2, parcel.createTypedArray(Playlist.CREATOR).length);
        parcel.recycle();
    }
}
