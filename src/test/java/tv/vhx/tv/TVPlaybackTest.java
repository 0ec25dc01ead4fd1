/*
 * Checks the TV player. It covers the transport controls and Up Next row, and the play state kept
 * locally and at the server. It also covers resuming at the saved time, media session play and
 * pause requests, and pausing across a trip to the background. Finally it checks how the player
 * handles a missing video, a video played past its end, and controller input before playback
 * starts. Most tests open Behind the Lens (video 107) from its details, press Play, then work the
 * controls by content description and read the position from the activity. Where real time must
 * pass, the tests use slowly or passSeconds rather than settle.
 */
package tv.vhx.tv;

import android.content.Intent;
import android.os.Looper;
import android.support.v17.leanback.widget.PlaybackControlsRow;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.Arrays;

import tv.vhx.R;
import tv.vhx.api.DBManager;
import tv.vhx.model.PlayState;
import tv.vhx.model.VHXVideo;
import tv.vhx.tv.player.PlaybackOverlayActivity;
import tv.vhx.tv.player.PlaybackOverlayFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = TVTestBase.TV)
public class TVPlaybackTest extends TVTestBase {

    private static String playing(PlaybackOverlayFragment controls) {
        // The playback controls row, when present, is adapter item 0; an empty adapter or another
        // row type gives null, so a wait can call this before the controls are built.
        Object row = controls.getAdapter().size() == 0 ? null : controls.getAdapter().get(0);
        // The row's item is the VHXVideo now playing, read by its name.
        return row instanceof PlaybackControlsRow ? ((VHXVideo) ((PlaybackControlsRow) row).getItem()).name : null;
    }

    @Test
    public void playbackControlsUpNextPlayStateAndAdvance() {
        final VideoDetailsActivity details = openBehindTheLens();
        settle(() -> text(details, "Play") != null);
        text(details, "Play").performClick();
        final PlaybackOverlayActivity player = next();
        final PlaybackOverlayFragment controls = (PlaybackOverlayFragment) player.getFragmentManager().findFragmentById(R.id.playback_controls_fragment);
        // Pause shows only while playing, and a position above 0 means playback has begun.
        settle(() -> described(player, "Pause") != null && player.getPosition() > 0);
        assertEquals("Behind the Lens", playing(controls));
        assertEquals(Arrays.asList("City Lights", "Pilot"), cards(controls.getAdapter(), 1));

        described(player, "Pause").performClick();
        final int paused = player.getPosition();
        settle(() -> described(player, "Play") != null);
        // While paused, the position must not move during the wait for the Play button.
        assertEquals(paused, player.getPosition());
        described(player, "Play").performClick();
        settle(() -> player.getPosition() > paused);

        described(player, "Fast Forward").performClick();
        // One Fast Forward jumps at least 10 seconds (10000 ms) ahead.
        assertTrue(player.getPosition() >= paused + 10000);
        slowly(() -> DBManager.get(PlayState.class, 107) != null);
        // PlayState's timecode is in whole seconds: 10 here matches a position of at least 10000
        // ms.
        assertEquals(10, DBManager.get(PlayState.class, 107).timecode);
        described(player, "Rewind").performClick();
        // Rewind takes the position back below 10 seconds.
        assertTrue(player.getPosition() < 10000);

        // Skip Next plays the Up Next video and Skip Previous returns; each wait also checks for a
        // button so the controls are ready before the next click.
        described(player, "Skip Next").performClick();
        settle(() -> "City Lights".equals(playing(controls)) && described(player, "Skip Previous") != null);
        described(player, "Skip Previous").performClick();
        settle(() -> "Behind the Lens".equals(playing(controls)) && described(player, "Fast Forward") != null);

        // Twelve 10-second jumps reach 120 seconds or more, past the end of Behind the Lens, after
        // which the player moves on to City Lights.
        for (int i = 0; i < 12; i++) {
            described(player, "Fast Forward").performClick();
        }
        settle(() -> "City Lights".equals(playing(controls)));
    }

    @Test
    public void playerResumesWhereTheVideoWasLeft() throws Exception {
        final VideoDetailsActivity details = openBehindTheLens();
        settle(() -> text(details, "Play") != null);
        text(details, "Play").performClick();
        final PlaybackOverlayActivity player = next();
        settle(() -> described(player, "Fast Forward") != null && player.getPosition() > 0);
        for (int i = 0; i < 3; i++) {
            described(player, "Fast Forward").performClick();
        }
        // Three jumps put the position at 30 seconds or more; the wait ends when the server holds
        // that, which needs real time to pass for it to be reported.
        slowly(() -> timecodeAtServer(107) >= 30);
        // Back leaves the player, and Play is then pressed again on the same details screen.
        player.onBackPressed();
        close();

        text(details, "Play").performClick();
        final PlaybackOverlayActivity again = next();
        settle(() -> again.getPosition() > 0);
        // The new player starts from the saved time, at 30 seconds or later.
        assertTrue(again.getPosition() >= 30000);
    }

    /** Signed in, plays "Behind the Lens" from its details until it is under way. */
    private PlaybackOverlayActivity playBehindTheLens() {
        final VideoDetailsActivity details = openBehindTheLens();
        settle(() -> text(details, "Play") != null);
        text(details, "Play").performClick();
        final PlaybackOverlayActivity player = next();
        settle(() -> described(player, "Pause") != null && player.getPosition() > 0);
        return player;
    }

    /** Lets about the given time pass, on the main looper and for the tracking thread alike. */
    private static void passSeconds(int seconds) {
        // The deadline is wall-clock time; seconds is widened to long before multiplying by 1000.
        final long end = System.currentTimeMillis() + seconds * 1000L;
        // slowly keeps going until real time passes the deadline.
        slowly(() -> System.currentTimeMillis() > end);
    }

    /** A transport request ("onPlay", "onPause") as the system hands it to the player's media session. */
    private static void request(PlaybackOverlayActivity player, String request) {
        Object controls = player.getFragmentManager().findFragmentById(R.id.playback_controls_fragment);
        // Reads the private mSession field of the controls fragment, then that object's mCbStub
        // field, by reflection.
        Object fromSystem = ReflectionHelpers.getField(ReflectionHelpers.getField(controls, "mSession"), "mCbStub");
        // Calls the named method with the package name "android" and two int arguments of 0,
        // matching the three parameters the method takes.
        ReflectionHelpers.callInstanceMethod(fromSystem, request, ClassParameter.from(String.class, "android"),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0));
        settle(() -> true);
    }

    /** The player goes to the background and comes back. */
    private static void awayAndBack(PlaybackOverlayActivity player) {
        // Calls pause and resume straight through the instrumentation, then idles a second so
        // posted work runs.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(player);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(player);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void mediaSessionPlayAndPauseRequestsAreObeyed() {
        final PlaybackOverlayActivity player = playBehindTheLens();
        // A play request while already playing leaves Pause showing.
        request(player, "onPlay");
        assertTrue(described(player, "Pause") != null);

        request(player, "onPause");
        settle(() -> described(player, "Play") != null);
        // A second pause request changes nothing; the controls stay on Play.
        request(player, "onPause");
        assertTrue(described(player, "Play") != null);

        request(player, "onPlay");
        settle(() -> described(player, "Pause") != null);
    }

    @Test
    public void pausedAtThirtySecondsTheLoopReportsNoPosition() throws Exception {
        final PlaybackOverlayActivity player = playBehindTheLens();
        // Pausing first means the three jumps below move the position while nothing plays.
        described(player, "Pause").performClick();
        settle(() -> described(player, "Play") != null);
        for (int i = 0; i < 3; i++) {
            described(player, "Fast Forward").performClick();
        }
        // Three jumps give a position whose whole seconds, position / 1000, equal 30.
        assertEquals(30, player.getPosition() / 1000);
        passSeconds(3);
        // After 3 seconds of real time, the server still holds less than 30, because nothing new
        // is reported while paused.
        assertTrue(timecodeAtServer(107) < 30);
    }

    @Test
    public void leavingJustAfterTheEndDoesNotCrash() {
        final PlaybackOverlayActivity player = playBehindTheLens();
        for (int i = 0; i < 12; i++) {
            described(player, "Fast Forward").performClick();
        }
        // The twelve jumps reach 120 seconds, past the end.
        settle(() -> player.getPosition() >= 120000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        player.onBackPressed();
        close();
        // Idling four seconds after closing lets anything the player posted run against the closed
        // activity; the test passes as long as nothing throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    @Test
    public void pauseAfterACanceledVisibleBehindHoldsOnReturn() {
        final PlaybackOverlayActivity player = playBehindTheLens();
        // Calls the visible-behind cancel callback directly before the pause and resume trip.
        player.onVisibleBehindCanceled();
        awayAndBack(player);
        // The play/pause key pauses. After a second trip away, the position must hold over two
        // idle seconds, so coming back does not restart playback.
        player.onKeyDown(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        awayAndBack(player);
        final int position = player.getPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(position, player.getPosition());
    }

    @Test
    public void aVideoThatCannotBeFoundClosesThePlayerWithAMessage() {
        // No video has id 999 here, so the player finishes during start and shows the toast.
        final PlaybackOverlayActivity player = start(new Intent(context, PlaybackOverlayActivity.class).putExtra("videoId", 999L));
        assertTrue(player.isFinishing());
        assertEquals("Error opening video details", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTriggerPulledBeforeThePlayerExistsIsIgnored() {
        TVBrowseTest.browseRows(startTV());
        // Video 108 must be stored before the player is started with it.
        settle(() -> DBManager.get(VHXVideo.class, 108) != null);
        final PlaybackOverlayActivity player = start(new Intent(context, PlaybackOverlayActivity.class).putExtra("videoId", 108L));
        MotionEvent.PointerProperties pointer = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords trigger = new MotionEvent.PointerCoords();
        // A fully pressed left trigger arrives as a joystick motion event, and an L2 key press
        // follows it.
        trigger.setAxisValue(MotionEvent.AXIS_LTRIGGER, 1f);
        player.onGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[]{pointer},
                new MotionEvent.PointerCoords[]{trigger}, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_JOYSTICK, 0));
        player.onKeyDown(KeyEvent.KEYCODE_BUTTON_L2, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_L2));
        // With no playback yet the position reads -1, and the trigger input must leave it so.
        assertEquals(-1, player.getPosition());
    }
}
