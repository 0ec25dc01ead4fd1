/*
 * Tests of the TV search screen, run on the activity stack of TVTestBase. Each test opens the
 * browse screen and reaches search by the title orb or the search key. The tests then check the
 * result rows, voice input, and recovery from a failed request. Result rows are read from the
 * fragment's results adapter once settle has let the main looper catch up.
 */
package tv.vhx.tv;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import tv.vhx.Preferences;
import tv.vhx.R;
import tv.vhx.api.RestClient;
import tv.vhx.start.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = TVTestBase.TV)
public class TVSearchTest extends TVTestBase {

    /**
     * The orb click only records the started intent on the browse activity's shadow, so next()
     * must follow it to build the search activity onto the stack. The method then returns the
     * fragment in its main_frame.
     */
    private TVSearchFragment openSearch() {
        TVBrowseTest.browseRows(startTV());
        top().findViewById(R.id.title_orb).performClick();
        TVSearchActivity search = next();
        return (TVSearchFragment) search.getFragmentManager().findFragmentById(R.id.main_frame);
    }

    @Test
    public void typedQueryShowsVideoAndCollectionRows() {
        final TVSearchFragment fragment = openSearch();
        fragment.setSearchQuery("night", true);
        // Comparing whole lists pins both the order and the count of rows: a third row would keep
        // the condition false.
        settle(() -> headers(fragment.getResultsAdapter()).equals(Arrays.asList("Videos", "Collections")));
        // Card names are taken in adapter order, so this also checks the order of the video
        // results.
        assertEquals(Arrays.asList("Pilot", "Rounds", "Code Blue", "New Blood", "Last Call", "Night Shift Trailer"), cards(fragment.getResultsAdapter(), 0));
        assertEquals(Arrays.asList("Night Shift"), cards(fragment.getResultsAdapter(), 1));

        // Items in the adapter are not yet laid-out cards. The test waits until a card with this
        // title is in the view tree before clicking it.
        settle(() -> hasCard(top(), "Night Shift"));
        card(top(), "Night Shift").performClick();
        // The click does not start the details screen here: the intent is only recorded on the
        // shadow and read back from it.
        Intent details = shadowOf(top()).getNextStartedActivity();
        assertEquals(CollectionDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(10, details.getLongExtra("collectionId", 0));
    }

    @Test
    public void theSearchKeyOpensSearch() {
        TVBrowseTest.browseRows(startTV());
        Device.press(top().getWindow().getDecorView(), KeyEvent.KEYCODE_SEARCH);
        assertEquals(TVSearchActivity.class.getName(), shadowOf(top()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void voiceSearchStartsTheRecognizer() {
        final TVSearchFragment fragment = openSearch();
        top().findViewById(R.id.lb_search_bar_speech_orb).performClick();
        // The recognizer must be started for a result, so the returned request carries both the
        // intent and its request code.
        ShadowActivity.IntentForResult recognizer = shadowOf(top()).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.intent.getAction());

        Intent spoken = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Collections.singletonList("road")));
        // receiveResult matches the intent to its request code and delivers the spoken "road" to
        // the search activity's onActivityResult.
        shadowOf(top()).receiveResult(recognizer.intent, Activity.RESULT_OK, spoken);
        settle(() -> headers(fragment.getResultsAdapter()).get(0).equals("Videos"));
        assertEquals(Arrays.asList("The Long Road"), cards(fragment.getResultsAdapter(), 0));
    }

    @Test
    public void aFailedSearchShowsTheErrorScreenAndGoBackReturnsToTheSearch() throws Exception {
        final TVSearchFragment fragment = openSearch();
        // Binding port 0 takes a free loopback port, and closing it leaves that port with nothing
        // listening, so requests to it are refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        Preferences.with(context).setBaseUrl("http://127.0.0.1:" + closed.getLocalPort());
        // The client is initialised again after the base URL changes, and the search that follows
        // goes to the closed port.
        RestClient.init(context);
        fragment.setSearchQuery("night", true);
        settle(() -> text(top(), "Go Back") != null);

        // Go Back is clicked as long as one is shown, and the looper is idled after each click.
        // This clears more than one error screen if several stacked up.
        while (text(top(), "Go Back") != null) {
            text(top(), "Go Back").performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        settle(() -> top().getFragmentManager().findFragmentById(R.id.main_frame) instanceof TVSearchFragment);
        // isShown is true only if the bar and all its ancestors are visible, so a search fragment
        // hidden behind another view fails here.
        assertTrue(top().findViewById(R.id.lb_search_bar).isShown());
    }
}
