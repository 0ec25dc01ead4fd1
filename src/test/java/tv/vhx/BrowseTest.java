/*
 * Drives the branded home screen's browse list and checks it by the text of its rows. The checks
 * cover collection rows and their cards for a guest, Continue Watching and My List first for a
 * signed-in viewer, See all, the gate for a locked video, and Retry after the server is made
 * unreachable. AppTestBase.pointAppAtServer restarts the server before each test, so play states
 * reported in one test do not reach another. One test builds a BrowseCellAdapter on its own to
 * check that a page added right after the first set is kept.
 */
package tv.vhx;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.vhx.browse.BrowseAdapter;
import tv.vhx.browse.BrowseCellAdapter;
import tv.vhx.browse.HomeActivity;
import tv.vhx.model.VHXCollection;
import tv.vhx.model.VHXListItem;
import tv.vhx.model.VHXVideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Browse rows on the branded home screen. */
public class BrowseTest extends ScreenTestBase {

    /**
     * A row's text puts its title on the first newline-separated line, so the title is everything
     * before the first "\n"; text with no newline comes back whole.
     */
    private static String title(String row) {
        return row.split("\n")[0];
    }

    @Test
    public void rowsShowTheCollectionsWithTheirCards() {
        HomeActivity home = guestHome();
        List<String> rows = items(list(home, R.id.browse_list));
        // Positions 1 and 5 follow the order in which the server returns the browse rows; position
        // 0 is not checked.
        assertEquals("Night Shift", title(rows.get(1)));
        // Cards are read line by line: a season card gives its name and then its item count, so
        // two seasons read "Season 1\n3 Items\nSeason 2\n2 Items".
        assertTrue(rows.get(1).contains("Season 1\n3 Items\nSeason 2\n2 Items"));
        assertEquals("Extras", title(rows.get(5)));
        assertTrue(rows.get(5).contains("Staff Picks\n3 Videos\nThe Long Road"));
    }

    @Test
    public void continueWatchingAndMyListComeFirstWhenSignedIn() {
        HomeActivity home = viewerHome();
        List<String> rows = items(list(home, R.id.browse_list));
        // For a signed-in viewer the two personal rows take positions 1 and 2, ahead of the
        // collection rows.
        assertEquals("Continue Watching", title(rows.get(1)));
        assertTrue(rows.get(1).contains("Rounds"));
        assertEquals("My List", title(rows.get(2)));
        assertTrue(rows.get(2).contains("Deep Water"));
    }

    @Test
    public void seeAllOpensTheWholeCollection() {
        HomeActivity home = guestHome();
        tap(withText(row(home, "Staff Picks"), "See all ›"));
        // The collection screen's title is followed by its video cards, each a name line and then
        // a second line.
        waitUntil(() -> text(root(home)).contains("Staff Picks\n\n\nBehind the Lens\n2m\nCity Lights\n2m"));
    }

    @Test
    public void anUnreachableServerShowsRetryThatReloads() throws Exception {
        signIn("viewer@example.com", "password", "Vera Viewer");
        // The server is cut off before the screen starts, so the first load fails and the network
        // overlay shows. It is brought back before the tap, so the reload can succeed.
        serverUnreachable(true);
        HomeActivity home = start();
        View overlay = home.findViewById(R.id.network_overlay);
        waitUntil(overlay::isShown);
        assertTrue(text(overlay).contains("Could not reach the server"));
        serverUnreachable(false);
        tap(overlay.findViewById(R.id.refresh_button));
        // Passes only when the overlay hides and rows (Night Shift) are on screen, so
        // refresh_button must fetch again, not just dismiss.
        waitUntil(() -> !overlay.isShown() && text(root(home)).contains("Night Shift"));
    }

    @Test
    public void aTokenFailureOffersRetryAndBrowseThenOpensTheRows() throws Exception {
        // With no sign-in and the server cut off, start must show both the overlay and the branded
        // start card. Browse on the card, tapped once the server is back, must close it and load
        // the rows.
        serverUnreachable(true);
        HomeActivity home = start();
        View overlay = home.findViewById(R.id.network_overlay);
        waitUntil(() -> overlay.isShown() && dialogShowing(R.id.branded_start_layout) != null);
        serverUnreachable(false);
        tap(dialogShowing(R.id.branded_start_layout).findViewById(R.id.branded_start_browse));
        waitUntil(() -> topDialog() == null && !overlay.isShown() && text(root(home)).contains("Night Shift"));
    }

    @Test
    public void rowsReloadedWhileMyListsRefreshKeepTheScreen() {
        HomeActivity home = viewerHome();
        BrowseAdapter before = (BrowseAdapter) list(home, R.id.browse_list).getAdapter();
        // updateDynamicRows starts refreshing the viewer's rows, and fetchBrowse is called before
        // that finishes. The test then waits for a new adapter to replace the old one.
        before.updateDynamicRows();
        home.fetchBrowse();
        waitUntil(() -> list(home, R.id.browse_list).getAdapter() != before && text(root(home)).contains("Continue Watching"));
        settle();
        // After settle, My List must still be there, so the refresh started on the old adapter
        // must not leave the new screen without it.
        assertTrue(text(root(home)).contains("My List"));
    }

    @Test
    public void aPageAddedBeforeTheFirstIsSwappedInKeepsBoth() {
        VHXVideo first = new VHXVideo();
        VHXVideo second = new VHXVideo();
        first.name = "First";
        second.name = "Second";
        // Built directly with an empty collection and a null third argument; no screen is
        // involved.
        BrowseCellAdapter cells = new BrowseCellAdapter(context, new VHXCollection(), null);
        cells.setElements(new ArrayList<VHXListItem>(Arrays.asList(first)), false);
        // addElements follows setElements at once, before settle lets posted work run, and both
        // items must remain.
        cells.addElements(new ArrayList<VHXListItem>(Arrays.asList(second)));
        settle();
        assertEquals(2, cells.getItemCount());
    }

    @Test
    public void aLockedVideoOpensTheGate() {
        HomeActivity home = guestHome();
        // As a guest, City Lights opens its video screen, and play there must bring up plan
        // selection instead of playing.
        tap(withText(row(home, "Staff Picks"), "City Lights"));
        waitUntil(() -> home.findViewById(R.id.play_button) != null && home.findViewById(R.id.play_button).isShown());
        tap(home.findViewById(R.id.play_button));
        waitUntil(() -> dialogShowing(R.id.select_plan_layout) != null);
    }
}
