/*
 * Checks the video and collection details screens. For a video that means Play, the My List
 * toggle, Read More and the Up Next row. For a collection it means the season rows and the Start
 * Watching or Continue Watching action. It also checks that closing either screen right after it
 * opens leaves no failing work behind. Tests reach details by clicking through browse or by
 * starting the activity with a videoId or collectionId extra. In the direct case browseRows runs
 * first, and readMoreShowsTheWholeDescription then reads video 110 back from DBManager.
 */
package tv.vhx.tv;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import tv.vhx.R;
import tv.vhx.model.VHXVideo;
import tv.vhx.tv.player.PlaybackOverlayActivity;
import tv.vhx.util.ActivityExtraHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = TVTestBase.TV)
public class TVDetailsTest extends TVTestBase {

    @Test
    public void videoDetailsPlayMyListAndUpNext() {
        final VideoDetailsActivity details = openBehindTheLens();
        // Both actions only appear once the details have loaded, so the test waits for them before
        // reading the adapter.
        settle(() -> text(details, "Add to My List") != null && text(details, "Play") != null);
        assertTrue(text(details, "Behind the Lens") != null);
        VideoDetailsFragment fragment = (VideoDetailsFragment) details.getFragmentManager().findFragmentById(R.id.details_fragment);
        // The first row has a null header and the second is Up Next.
        assertEquals(Arrays.asList(null, "Up Next"), headers(fragment.getAdapter()));
        assertEquals(Arrays.asList("City Lights", "Pilot"), cards(fragment.getAdapter(), 1));

        // Each click flips the action's label, and waiting on both directions shows that a second
        // click undoes the first.
        text(details, "Add to My List").performClick();
        settle(() -> text(details, "Remove from My List") != null);
        text(details, "Remove from My List").performClick();
        settle(() -> text(details, "Add to My List") != null);

        text(details, "Play").performClick();
        // Play starts the player for a result, unlike card clicks, so it is taken from the
        // for-result queue.
        ShadowActivity.IntentForResult play = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(PlaybackOverlayActivity.class.getName(), play.intent.getComponent().getClassName());
        assertEquals(107, play.intent.getLongExtra("videoId", 0));
        // Play starts at position 0, as the browse card does.
        assertEquals(0, play.intent.getIntExtra("position", -1));

        // Selecting row index 1, Up Next, lets its cards be laid out so City Lights can be found
        // and clicked.
        fragment.setSelectedPosition(1);
        settle(() -> hasCard(details, "City Lights"));
        card(details, "City Lights").performClick();
        Intent upNext = shadowOf(details).getNextStartedActivity();
        // Up Next opens the next video, 108, from its start.
        assertEquals(108, upNext.getLongExtra("videoId", 0));
        assertEquals(0, upNext.getIntExtra("position", -1));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void readMoreShowsTheWholeDescription() {
        TVBrowseFragment browse = TVBrowseTest.browseRows(startTV());
        VHXVideo video = tv.vhx.api.DBManager.get(VHXVideo.class, 110);
        // new String(new char[60]) gives sixty NUL characters, and replacing each one with the
        // 28-character sentence gives 60 × 28 = 1680 characters.
        video.description = new String(new char[60]).replace("\0", "A long night in the desert. ");
        // Stored before the details start, since the details are given only the video's id.
        video.store();
        // Resets the playlist held statically in ActivityExtraHelper so none is carried into these
        // details.
        ActivityExtraHelper.setPlaylist(null);
        final VideoDetailsActivity details = start(new Intent(context, VideoDetailsActivity.class).putExtra("videoId", 110L));
        settle(() -> text(details, "Read More") != null);
        text(details, "Read More").performClick();
        settle(() -> text(details, "Read More") == null);
        // Once expanded, the description body allows 30 lines.
        assertEquals(30, ((TextView) details.findViewById(R.id.lb_details_description_body)).getMaxLines());
    }

    @Test
    public void leavingVideoDetailsAtOnceClosesThem() {
        TVBrowseTest.browseRows(startTV());
        ActivityExtraHelper.setPlaylist(null);
        start(new Intent(context, VideoDetailsActivity.class).putExtra("videoId", 110L));
        // Closes right after the start, while loads may still be pending. Idling the looper for a
        // second afterwards runs whatever was posted, so the test fails only if that work throws
        // against the closed screen.
        close();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void leavingCollectionDetailsAtOnceClosesThem() {
        TVBrowseTest.browseRows(startTV());
        start(new Intent(context, CollectionDetailsActivity.class).putExtra("collectionId", 10L));
        // Same as for video details: the idle second runs any posted work after the early close.
        close();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void collectionDetailsSeasonRowsAndStartWatching() {
        TVBrowseFragment browse = TVBrowseTest.browseRows(startTV());
        final CollectionDetailsActivity details = start(new Intent(context, CollectionDetailsActivity.class).putExtra("collectionId", 10L));
        final CollectionDetailsFragment fragment = (CollectionDetailsFragment) details.getFragmentManager().findFragmentById(R.id.details_fragment);
        // Three rows: the first without a season header, then seasons of 3 and 2 cards. The cards
        // are counted too because the episodes can fill in after the rows appear.
        settle(() -> fragment.getAdapter().size() == 3 && cards(fragment.getAdapter(), 1).size() == 3 && cards(fragment.getAdapter(), 2).size() == 2);
        assertEquals(Arrays.asList("Season 1", "Season 2"), headers(fragment.getAdapter()).subList(1, 3));
        assertEquals(Arrays.asList("Pilot", "Rounds", "Code Blue"), cards(fragment.getAdapter(), 1));
        assertEquals(Arrays.asList("New Blood", "Last Call"), cards(fragment.getAdapter(), 2));

        // Start Watching plays video 101 and hands the player, through ActivityExtraHelper, a
        // playlist of 3 videos.
        text(details, "Start Watching").performClick();
        Intent play = shadowOf(details).getNextStartedActivity();
        assertEquals(PlaybackOverlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(101, play.getLongExtra("videoId", 0));
        assertEquals(3, ActivityExtraHelper.getPlaylist().size());
    }

    @Test
    public void seasonDetailsContinueWatchingResumesTheVideoInProgress() {
        // Signed in, Season 1 offers Continue Watching in place of Start Watching.
        signIn("viewer@example.com");
        TVBrowseTest.browseRows(startTV());
        settle(() -> hasCard(top(), "Season 1"));
        card(top(), "Season 1").performClick();
        final CollectionDetailsActivity details = next();
        final CollectionDetailsFragment fragment = (CollectionDetailsFragment) details.getFragmentManager().findFragmentById(R.id.details_fragment);
        // Waits for the action and for the 2 rows this season screen shows.
        settle(() -> text(details, "Continue Watching") != null && fragment.getAdapter().size() == 2);
        assertNull(text(details, "Start Watching"));
        text(details, "Continue Watching").performClick();
        final PlaybackOverlayActivity player = next();
        settle(() -> player.getPosition() > 0);
        assertEquals(102, player.getIntent().getLongExtra("videoId", 0));
        // The player opens video 102 at 60 seconds or later, not at 0.
        assertTrue(player.getPosition() >= 60000);
    }
}
