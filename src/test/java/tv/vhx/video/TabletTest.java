/*
 * Tests the detail in a 1280-wide landscape tablet layout. The content column is 55% wide, 704 px,
 * and the player's normal height is 704 × 9 / 16 = 396 px. Fullscreen gives the player the whole
 * height, and Back restores 396 px.
 */
package tv.vhx.video;

import org.junit.Test;
import org.robolectric.annotation.Config;

import tv.vhx.tablet.HomeTabletActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The video detail in the tablet layout. */
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class TabletTest extends VideoTestBase {

    @Test
    public void playsInTheTabletLayoutAndGoesFullscreen() {
        startHome(HomeTabletActivity.class);
        openFromNotification(107);
        assertEquals((int) (1280 * 0.55f), view("video_detail_content").getLayoutParams().width);
        play();
        advance(5);
        assertTrue(text("video_current_time").startsWith("00:0"));
        tap("fullscreen_button");
        assertEquals(android.view.ViewGroup.LayoutParams.MATCH_PARENT, view("video_player").getLayoutParams().height);
        home.onBackPressed();
        assertEquals((int) (1280 * 0.55f) * 9 / 16, view("video_player").getLayoutParams().height);
        assertEquals("Behind the Lens", text("package_section_title"));
    }
}
