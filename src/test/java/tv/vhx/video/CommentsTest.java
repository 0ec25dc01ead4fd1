/*
 * Tests of comments under a video on the home screen: paging, pull-to-refresh, a reply thread,
 * posting during playback, the guest gate and commenters' pictures. Seed comments go straight to
 * the server's /comments endpoint with the signed-in viewer's bearer token. signIn must therefore
 * run before postAsViewer. The app's list is then checked through the views it shows, waiting with
 * await.
 */
package tv.vhx.video;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import org.junit.Test;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import tv.vhx.Preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Comments under a video: the list, its pages, a thread, posting, and the commenters' pictures. */
public class CommentsTest extends VideoTestBase {

    @Test
    public void listLoadsMorePagesOnScrollAndRefreshesOnPull() throws Exception {
        signIn();
        // Fifty-five comments are one full page of 50 plus a partial second page of 5.
        for (int i = 1; i <= 55; i++) {
            postAsViewer("{\"video\":\"" + server.baseUrl() + "/videos/102\",\"content\":\"Note " + i + "\"}");
        }
        startHome();
        openFromNotification(102);
        RecyclerView list = (RecyclerView) view("comment_list");
        // Only the first page of 50 loads until the list is scrolled.
        await(() -> list.getAdapter().getItemCount() == 50);
        // Scrolling to the last loaded item, index 49, makes the list fetch page 2, which brings
        // the count to 55.
        list.scrollToPosition(49);
        await(() -> list.getAdapter().getItemCount() == 55);

        // This comment is posted after the list has loaded, so only the refresh can bring it in.
        postAsViewer("{\"video\":\"" + server.baseUrl() + "/videos/102\",\"content\":\"Late note\"}");
        pull((SwipeRefreshLayout) view("refresh_layout"));
        // A RecyclerView holds views only for rows near its scroll position, so the list returns
        // to the top before searching for the new note.
        list.scrollToPosition(0);
        await(() -> findText(list, "Late note") != null);
        list.scrollToPosition(49); // the next page after the refresh is page 2, appended
        // After the refresh, paging starts again from the first page. The count of 56 is the 55
        // seeded comments plus "Late note" once page 2 is appended.
        await(() -> list.getAdapter().getItemCount() == 56);
    }

    @Test
    public void threadShowsRepliesAndTakesANewReplyAndComment() {
        signIn();
        startHome();
        openFromNotification(101);
        await(() -> findText(view("comment_list"), "Great opener!") != null);
        // Tapping a comment opens its thread in comment_detail, and the same input box then posts
        // replies into that thread.
        tapText(view("comment_list"), "Great opener!");
        await(() -> findText(view("comment_detail"), "Ada Brook") != null && findText(view("comment_detail"), "Ben Ode") != null);

        ((EditText) view("comment_box_input")).setText("Agreed, Ada.");
        tap("send_button");
        await(() -> findText(view("comment_detail"), "Agreed, Ada.") != null);
        // Back closes the thread view. One second of advance lets the hiding run before the
        // visibility is checked.
        home.onBackPressed();
        advance(1);
        // GONE, not just INVISIBLE, is required, and the next post from the same box must land in
        // the main list.
        assertEquals(View.GONE, view("comment_detail").getVisibility());

        ((EditText) view("comment_box_input")).setText("Top-level remark");
        tap("send_button");
        await(() -> findText(view("comment_list"), "Top-level remark") != null);
    }

    @Test
    public void viewerPostsWhileTheVideoPlaysWithNoSpinnerOverPost() {
        signIn();
        startHome();
        openFromNotification(101);
        play();
        assertTrue(view("send_button").isShown());
        // The test looks for any progress bar showing anywhere under the comment box, not only
        // over the send button.
        assertFalse(spinnerShown(view("comment_box")));
        ((EditText) view("comment_box_input")).setText("Watching now");
        tap("send_button");
        await(() -> findText(view("comment_list"), "Watching now") != null);
    }

    @Test
    public void guestCommentBoxOpensTheGate() {
        startHome();
        openFromNotification(101);
        assertEquals("Sign in or subscribe to comment", ((EditText) view("comment_box_input")).getHint().toString());
        // The test taps click_area rather than the input itself and expects the subscription gate
        // with its plan selection.
        tap("click_area");
        assertTrue(gateShows("select_plan_layout"));
    }

    @Test
    public void commentersPicturesArrive() {
        startHome();
        openFromNotification(106);
        await(() -> findText(view("comment_list"), "Ben Ode") != null);
        // The check waits until the avatar holds a BitmapDrawable, that is, until a decoded
        // picture has been set on it.
        await(() -> ((ImageView) view("comment_avatar")).getDrawable() instanceof BitmapDrawable);
    }

    /**
     * Sends one comment as the signed-in viewer and asserts 201 Created. Reading the response code
     * is what completes the request.
     */
    private void postAsViewer(String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/comments").openConnection();
        c.setRequestMethod("POST");
        // A POST body can only be written after setDoOutput(true).
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("Authorization", "Bearer " + Preferences.with(context).getTokenHolder().getAccessToken());
        // The stream is closed before the response code is read, which finishes the request body.
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(201, c.getResponseCode());
    }

    /** Whether a progress bar shows at or under this view. */
    private static boolean spinnerShown(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (spinnerShown(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        // The children are searched first. isShown is false if any ancestor is hidden, so a bar
        // under a hidden layout does not count.
        return view instanceof ProgressBar && view.isShown();
    }

    /** The pull-down gesture's end: the layout calls its refresh listener. */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        // SwipeRefreshLayout fires its listener only from a touch gesture, so the private listener
        // field is read by reflection.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The refreshing state is set first, as the gesture would, because setRefreshing does not
        // call the listener itself.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
