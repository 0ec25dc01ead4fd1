/*
 * Tests the video detail on a phone. It checks the header texts and image and the expanding
 * description. A guest then plays a free video and uses the seek bar, pause, forward, rewind,
 * previous, fullscreen and next controls.
 */
package tv.vhx.video;

import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opening a video and playing it with the player's controls. */
public class VideoDetailTest extends VideoTestBase {

    @Test
    public void opensFromBrowseWithTitleDateDescriptionAndHeader() {
        startHome();
        openFromBrowse("Behind the Lens");
        // The 120 s video shows as 2m beside its date.
        assertEquals("2m  •  January 18th, 2016", text("package_section_time"));
        assertEquals("How the studio shoots at night.", text("video_detail_description"));
        waitUntil(() -> ((ImageView) view("package_video_header_image")).getDrawable() != null);

        tap("video_info_header");
        assertTrue(view("description_expand_button").isSelected());
        // Expanding lifts the description's line limit to Integer.MAX_VALUE.
        assertEquals(Integer.MAX_VALUE, ((TextView) view("video_detail_description")).getMaxLines());
    }

    @Test
    public void guestPlaysAFreeVideoWithTheControls() {
        startHome();
        openFromBrowse("Behind the Lens");
        play();
        advance(20);
        assertEquals("00:20", text("video_current_time"));
        assertEquals("02:00", text("video_total_time"));
        SeekBar seekBar = (SeekBar) view("video_seek_bar");
        // Both 17 here and the later drag to 50 reading 01:00 match a 0 to 100 bar over 120 s:
        // 20/120 is 16.7, and 50% is 60 s.
        assertEquals(17, seekBar.getProgress());
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        // The listener's start, change and stop calls are made by hand in the order a drag would
        // make them.
        seekBar.setProgress(50);
        drag.onProgressChanged(seekBar, 50, true);
        drag.onStopTrackingTouch(seekBar);
        advance(1);
        assertEquals("01:00", text("video_current_time"));

        tap("video_action_button");
        advance(5);
        // While paused, five more seconds leave the time at 01:00.
        assertEquals("01:00", text("video_current_time"));
        tap("video_action_button");
        tap("video_action_forward_button");
        advance(1);
        // Forward jumps 10 s: 01:00 plus 10 s plus 1 s of play gives 01:11; rewind then takes 10 s
        // back, 71 − 10 + 1 = 62 s, or 01:02.
        assertEquals("01:11", text("video_current_time"));
        tap("video_action_rewind_button");
        advance(1);
        assertEquals("01:02", text("video_current_time"));
        tap("video_action_previous_button");
        advance(1);
        assertEquals("00:00", text("video_current_time"));

        tap("fullscreen_button");
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, home.getRequestedOrientation());
        home.onBackPressed();
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, home.getRequestedOrientation());
        assertEquals("Behind the Lens", text("package_section_title"));

        tap("video_action_next_button");
        waitUntil(() -> "City Lights".equals(text("package_section_title")));
    }
}
