/*
 * Exercises the TV browse screen. The tests find the TVBrowseFragment among the activity's
 * fragments and wait for its row adapter to fill. They then check the row headers and card titles,
 * the settings row, and how back moves between the rows and the headers panel. They also cover the
 * extra rows a signed-in user sees and the activities that card clicks start. browseRows is the
 * shared entry point, and other test classes call it before they open details or the gate.
 */
package tv.vhx.tv;

import android.app.Fragment;
import android.content.Intent;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import tv.vhx.model.VHXListItem;
import tv.vhx.model.VHXVideo;
import tv.vhx.start.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = TVTestBase.TV)
public class TVBrowseTest extends TVTestBase {

    /**
     * Goes through every fragment the activity's fragment manager holds and returns the first
     * TVBrowseFragment. It returns null if none is attached, and callers that dereference the
     * result count on the activity having started.
     */
    static TVBrowseFragment browse(TVBrowseActivity activity) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof TVBrowseFragment) return (TVBrowseFragment) f;
        }
        return null;
    }

    /** The browse screen once its rows are built. */
    static TVBrowseFragment browseRows(TVBrowseActivity activity) {
        final TVBrowseFragment fragment = browse(activity);
        // The adapter stays empty until the rows are built, so a size above zero is the condition
        // given to settle; the lambda reads the final fragment captured above.
        settle(() -> fragment.getAdapter().size() > 0);
        return fragment;
    }

    @Test
    public void browseShowsARowPerCollectionThenTheSettingsRow() {
        TVBrowseFragment fragment = browseRows(startTV());
        ObjectAdapter rows = fragment.getAdapter();
        // Six headers: one per collection in this order, then the settings row's header, which is
        // why the settings row later sits at index 5.
        assertEquals(Arrays.asList("Night Shift", "The Long Road", "Staff Picks", "Documentaries", "Extras", ""), headers(rows));
        assertEquals(Arrays.asList("Season 1", "Season 2"), cards(rows, 0));
        // Row index 4 is Extras, and its cards include the titles of other collections shown as
        // rows above.
        assertEquals(Arrays.asList("Staff Picks", "The Long Road", "Bloopers", "Night Shift Trailer"), cards(rows, 4));
        // Behind the Lens is not in the two rows checked, but it must still be a card in the top
        // activity; other tests click it to open video details.
        assertNotNull(card(top(), "Behind the Lens"));

        // Index 5 is the sixth and last row, the settings row; selecting it lets its cards be laid
        // out, so the test waits for Sign In before checking the version text.
        fragment.setSelectedPosition(5);
        settle(() -> text(top(), "Sign In") != null);
        assertNotNull(text(top(), "App Version 3.4.3"));
    }

    @Test
    public void browseLoadedWhilePausedShowsEachRowOnceOnResume() {
        // Drives the lifecycle by hand so the activity can be paused right after its first resume,
        // before the rows have loaded.
        ActivityController<TVBrowseActivity> controller = Robolectric.buildActivity(TVBrowseActivity.class).create().start().resume();
        controller.pause();
        // The first load ends while paused, so nothing is shown and the resume fetches again.
        final int[] steps = {0};
        // The condition turns true only on its 61st evaluation, so settle just lets time pass
        // while the activity stays paused; steps is a one-element array because a lambda cannot
        // assign a captured local.
        settle(() -> ++steps[0] > 60);
        controller.resume();
        TVBrowseFragment fragment = browseRows(controller.get());
        // The same six headers as a fresh start, with no row repeated, shows that the load
        // finished while paused and the fetch on resume did not both add rows.
        assertEquals(Arrays.asList("Night Shift", "The Long Road", "Staff Picks", "Documentaries", "Extras", ""), headers(fragment.getAdapter()));
        // Tears the built activity down through pause, stop and destroy so it does not outlive the
        // test.
        controller.pause().stop().destroy();
    }

    @Test
    public void cardsTakeAnyKindOfListAndNull() {
        CardViewAdapter adapter = new CardViewAdapter();
        // A single VHXVideo with no fields set is enough, since only the item count is checked.
        adapter.setListItems(Collections.<VHXListItem>singletonList(new VHXVideo()));
        assertEquals(1, adapter.size());
        // The cast selects which setListItems overload receives the null; passing null must empty
        // the adapter to zero items instead of throwing.
        adapter.setListItems((List<VHXListItem>) null);
        assertEquals(0, adapter.size());
    }

    @Test
    public void backFromTheRowsShowsTheHeadersThenLeaves() {
        TVBrowseFragment fragment = browseRows(startTV());
        // Hides the headers panel without animation so the rows hold focus, the state in which the
        // first back press should only reopen the headers.
        fragment.startHeadersTransition(false);
        settle(() -> !fragment.isShowingHeaders());
        Device.press(top().getWindow().getDecorView(), KeyEvent.KEYCODE_BACK);
        settle(fragment::isShowingHeaders);
        // The first back press only brings the headers back and leaves the activity open.
        assertFalse(top().isFinishing());
        Device.press(top().getWindow().getDecorView(), KeyEvent.KEYCODE_BACK);
        // With the headers showing, the second back press finishes the activity.
        assertTrue(top().isFinishing());
    }

    @Test
    public void signedInBrowseStartsWithContinueWatchingAndMyList() {
        // Signing in before the browse screen starts is what makes it add Continue Watching and My
        // List.
        signIn("viewer@example.com");
        final TVBrowseFragment fragment = browseRows(startTV());
        // Waits for My List in particular, because the test needs both signed-in rows, not just
        // any row.
        settle(() -> headers(fragment.getAdapter()).contains("My List"));
        ObjectAdapter rows = fragment.getAdapter();
        assertEquals(Arrays.asList("Continue Watching", "My List", "Night Shift"), headers(rows).subList(0, 3));
        assertEquals(Arrays.asList("The Long Road", "Rounds"), cards(rows, 0));
        assertEquals(Arrays.asList("New Blood", "Deep Water"), cards(rows, 1));

        // The settings row is still last after the two added rows, and signed in it offers Sign
        // Out instead of Sign In.
        fragment.setSelectedPosition(rows.size() - 1);
        settle(() -> text(top(), "Sign Out") != null);
    }

    @Test
    public void cardsOpenVideoDetailsCollectionDetailsAndTheGrid() {
        TVBrowseFragment fragment = browseRows(startTV());
        card(top(), "Behind the Lens").performClick();
        Intent details = shadowOf(top()).getNextStartedActivity();
        assertEquals(VideoDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The card passes the video's id, 107, and a start position of 0; the -1 default would
        // surface if the position extra were missing.
        assertEquals(107, details.getLongExtra("videoId", 0));
        assertEquals(0, details.getIntExtra("position", -1));

        // Season 1 is a collection card, so it starts CollectionDetailsActivity with collectionId
        // 11 instead of video details.
        card(top(), "Season 1").performClick();
        Intent collection = shadowOf(top()).getNextStartedActivity();
        assertEquals(CollectionDetailsActivity.class.getName(), collection.getComponent().getClassName());
        assertEquals(11, collection.getLongExtra("collectionId", 0));

        // No sample row has more than 10 items, so no "View More..." card is shown: the row's
        // listener gets the card the adapter would add.
        ListRow documentaries = (ListRow) fragment.getAdapter().get(3);
        // Row index 3 is Documentaries; the string item plus that row is what the listener
        // receives, and it must open the grid for the row's collection.
        fragment.getOnItemViewClickedListener().onItemClicked(null, "2 Videos", null, documentaries);
        final VerticalGridActivity grid = next();
        // The grid receives the Documentaries collection id, 40.
        assertEquals(40, grid.getIntent().getLongExtra("collectionId", 0));
        settle(() -> text(grid, "Documentaries") != null && text(grid, "High Desert") != null);
        // Grid cards open video details too; Deep Water carries videoId 109.
        card(grid, "Deep Water").performClick();
        assertEquals(109, shadowOf(grid).getNextStartedActivity().getLongExtra("videoId", 0));
    }
}
