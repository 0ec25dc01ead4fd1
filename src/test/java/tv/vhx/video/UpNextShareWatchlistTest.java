/*
 * Tests the video detail's Up Next tab, the share sheet and My List. Up Next rows open their
 * video, and the first row's menu dialog plays one. The share sheet lists the apps Device
 * installed as taking plain text and sends the chosen one a text with the video's link. My List
 * toggles with toasts, and a guest tapping it gets the gate.
 */
package tv.vhx.video;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import tv.vhx.api.DBManager;
import tv.vhx.api.ShareDialog;
import tv.vhx.model.VHXVideo;
import tv.vhx.start.Device;
import tv.vhx.video.playback.Playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Up Next tab and its item dialog, the share sheet, and My List. */
public class UpNextShareWatchlistTest extends VideoTestBase {

    @Test
    public void upNextListOpensItemsAndItsDialogPlaysOne() {
        startHome();
        openFromBrowse("Behind the Lens");
        tapText(root(), "Up Next");
        await(() -> findText(view("up_next_list"), "Pilot") != null);
        tapText(view("up_next_list"), "Pilot");
        await(() -> "Pilot".equals(text("package_section_title")));

        openFromBrowse("Behind the Lens");
        tapText(root(), "Up Next");
        await(() -> findText(view("up_next_list"), "City Lights") != null);
        // findViewById returns the first row's ellipsis, and the dialog shows that this row is
        // City Lights.
        view("up_next_ellipsis").performClick();
        // One second lets the dialog come up before it is read.
        advance(1);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(findText(dialog, "City Lights") != null && findText(dialog, "Save Offline") != null);
        tapText(dialog, "Play");
        await(() -> "City Lights".equals(text("package_section_title")));
    }

    @Test
    public void upNextRowsShowAnUpdatedPlaylist() {
        startHome();
        openFromBrowse("Behind the Lens");
        tapText(root(), "Up Next");
        await(() -> findText(view("up_next_list"), "City Lights") != null);
        RecyclerView list = (RecyclerView) view("up_next_list");
        ((UpNextAdapter) list.getAdapter()).updateItems(Playlist.fromVideos(Collections.singletonList(DBManager.get(VHXVideo.class, 107L))));
        await(() -> findText(list, "Behind the Lens") != null);
    }

    @Test
    public void shareGridShowsEveryOption() {
        startHome();
        // ShareDialog gets the package manager and a plain-text send intent before show; the grid
        // names matching activities by their component class.
        ShareDialog.init(home.getPackageManager(), new Intent(Intent.ACTION_SEND).setType("text/plain"));
        ShareDialog.show(home);
        advance(1);
        assertTrue(findText(ShadowDialog.getLatestDialog().findViewById(id("share_grid")), "com.example.chat.Share") != null);
    }

    @Test
    public void shareSheetListsTheAppsThatTakeTheText() {
        // This app is installed without the INTERNET permission, unlike the one Device.prepare
        // adds, and only the latter is listed.
        Device.installShareApp(RuntimeEnvironment.getApplication(), "com.example.offline", false);
        startHome();
        openFromBrowse("Behind the Lens");
        tap("package_section_share");
        advance(1);
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNull(findText(sheet, "com.example.offline.Share"));
        // The name's parent is the grid item, and performItemClick fires the grid's listener as a
        // tap would.
        View item = (View) findText(sheet, "com.example.chat.Share").getParent();
        AdapterView<?> grid = (AdapterView<?>) item.getParent();
        grid.performItemClick(item, grid.getPositionForView(item), 0);
        Intent sent = shadowOf(home).getNextStartedActivity();
        assertEquals("com.example.chat", sent.getPackage());
        // The shared text carries the title and the video's watch link on the test server.
        assertEquals("I'm watching Behind the Lens on Sample TV " + server.baseUrl() + "/watch/videos/107",
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void myListAddsAndRemovesWithItsStateAndToasts() {
        signIn();
        startHome();
        await(() -> findText(root(), "My List") != null);
        openFromNotification(109);
        // Video 109 starts in My List and 101 does not; each tap then flips the selection and
        // shows a toast.
        assertTrue(view("package_section_watchlist").isSelected());
        openFromNotification(101);
        assertFalse(view("package_section_watchlist").isSelected());
        tap("package_section_watchlist");
        await(() -> "Added to My List".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(view("package_section_watchlist").isSelected());
        tap("package_section_watchlist");
        await(() -> "Removed from My List".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(view("package_section_watchlist").isSelected());
    }

    @Test
    public void guestMyListOpensTheGate() {
        startHome();
        openFromNotification(101);
        tap("package_section_watchlist");
        // For a guest the tap opens the gate at its plan step instead.
        assertTrue(gateShows("select_plan_layout"));
    }
}
