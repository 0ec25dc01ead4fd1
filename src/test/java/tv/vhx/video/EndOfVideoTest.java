/*
 * Tests of what the home screen's player does when a video ends: leaving fullscreen, the
 * continuous-playback countdown, the review prompt, and the Autoplay, Continuous playback and
 * Background audio settings. Time moves only through advance, so each test advances past the end
 * of the video it plays. Settings are changed through inSettings between steps.
 */
package tv.vhx.video;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the player does at the end of a video, and the settings that change it. */
public class EndOfVideoTest extends VideoTestBase {

    @Test
    public void lastItemEndsWithThePlayIconOutOfFullscreen() {
        startHome();
        openFromNotification(111);
        play();
        tap("fullscreen_button");
        advance(91);
        assertFalse(view("video_wrapper").isShown());
        // The delta of 0 requires the play button to be fully opaque, not partway through a fade.
        assertEquals(1f, view("play_button").getAlpha(), 0f);
        // Leaving fullscreen at the end also returns the requested orientation to sensor portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, home.getRequestedOrientation());
        assertEquals("Bloopers", text("package_section_title"));
    }

    @Test
    public void closedCountdownOrContinuousPlaybackOffStaysOnTheVideo() {
        startHome();
        openFromBrowse("Behind the Lens");
        play();
        advance(110);
        // The countdown is closed. The next 11 seconds pass the point where it would have moved
        // on, and the test checks that the title stays.
        tap("continuous_close");
        advance(11);
        assertEquals("Behind the Lens", text("package_section_title"));
        assertFalse(view("video_wrapper").isShown());

        inSettings("Continuous playback");
        // With continuous playback changed, the next and previous buttons still move between
        // items.
        tap("video_action_next_button");
        waitUntil(() -> "City Lights".equals(text("package_section_title")));
        tap("video_action_previous_button");
        waitUntil(() -> "Behind the Lens".equals(text("package_section_title")));
        play();
        advance(115);
        // Near the end of the video, no countdown shows; after another 6 seconds, the same item
        // remains.
        assertFalse(view("continuous_layout").isShown());
        advance(6);
        assertEquals("Behind the Lens", text("package_section_title"));
    }

    @Test
    public void thirdFinishedVideoAsksForAReview() {
        signIn();
        startHome();
        openFromNotification(111);
        play();
        advance(91);
        // Replaying from the play button counts as a new run. The prompt stays hidden after the
        // second finish and appears only after the third.
        tap("play_button");
        advance(93);
        assertFalse(view("app_review").isShown());
        tap("play_button");
        advance(93);
        assertTrue(view("app_review").isShown());
        assertEquals("Enjoying Sample TV?", text("app_review_description"));
        // Two yes answers are needed: the first passes the "enjoying" question, the second opens
        // the store page.
        tap("app_review_yes");
        assertEquals("Would you rate the app in the store?", text("app_review_description"));
        tap("app_review_yes");
        Intent store = shadowOf(home).getNextStartedActivity();
        // The store link is built from the app's own package name.
        assertEquals("market://details?id=" + home.getPackageName(), store.getDataString());
    }

    @Test
    public void autoplaySettingStartsTheVideoOnOpen() {
        signIn();
        startHome();
        openFromNotification(107);
        advance(1);
        // Without the setting, opening a video does not start it, even after a second.
        assertFalse(view("video_wrapper").isShown());

        inSettings("Autoplay");
        openFromNotification(111);
        waitUntil(() -> view("video_wrapper").isShown());
    }

    @Test
    public void backgroundAudioSettingKeepsPlayingWhenTheAppIsLeft() {
        startHome();
        openFromNotification(107);
        play();
        homeController.pause();
        // One second of advance lets the pause take effect before the playback time is sampled.
        advance(1);
        String left = text("video_current_time");
        advance(5);
        // With the default setting, the time keeps advancing while the activity is paused. After
        // the setting changes, the later check expects it to stay put.
        assertNotEquals(left, text("video_current_time"));
        // The activity is resumed before settings are opened, so the second pause starts from a
        // running screen.
        homeController.resume();

        inSettings("Background audio");
        homeController.pause();
        advance(1);
        left = text("video_current_time");
        advance(5);
        assertEquals(left, text("video_current_time"));
    }
}
