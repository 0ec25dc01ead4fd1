/*
 * Checks the settings list opened from the drawer: rows that toggle and store preferences, quality
 * choices made in dialogs, a rename stored at the server, and rows that start the support, rating
 * and privacy screens. openSettings signs in through viewerHome, taps Settings in the drawer and
 * keeps the started activity in the settings field. The row lookups and intent checks then work on
 * that activity. Rows are found by the start of their text. A tablet configuration is expected to
 * show settings in a dialog without starting an activity.
 */
package tv.vhx;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

import tv.vhx.browse.HomeActivity;
import tv.vhx.model.VHXOfflineVideo;
import tv.vhx.settings.PrivacyPolicyActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, opened from the drawer: a screen on phones, a dialog on tablets. */
public class SettingsTest extends ScreenTestBase {

    /**
     * Set only by openSettings; listRowsUseTheTitleSize and
     * supportRatingAndPrivacyOpenTheirScreens read it, so openSettings must run first in those
     * tests.
     */
    private Activity settings;

    private RecyclerView openSettings() {
        HomeActivity home = viewerHome();
        tap(withText(openDrawer(home), "Settings"));
        settings = followStartedActivity(home);
        return firstList(root(settings));
    }

    /**
     * Depth-first search that tries children in order and returns the first RecyclerView under the
     * view, or null. Unlike list, it needs no id and ignores visibility.
     */
    private static RecyclerView firstList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = firstList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Matches by prefix, so the first row whose text begins with the title wins, even if a later
     * row matches it exactly. It scrolls through every item by way of item and fails the test when
     * no row matches.
     */
    private static View entry(RecyclerView list, String title) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = item(list, i);
            if (text(row).startsWith(title)) {
                return row;
            }
        }
        throw new AssertionError("no entry " + title);
    }

    @Test
    public void switchesAreStored() {
        RecyclerView list = openSettings();
        // Each item's text ends in a newline, so joining them lets one contains check run across
        // neighbouring rows; the asserts therefore also pin the order of the rows.
        String entries = String.join("", items(list));
        assertTrue(entries, entries.contains("Video quality\nAuto\nContinuous playback") && entries.contains("Sync over Wi-Fi only")
                && entries.contains("Vera Viewer\nAbout\nv3.4.3\nContact support\nRate this app\nPrivacy policy"));
        boolean continuous = Preferences.with(context).getContinuousPlayback();
        tap(entry(list, "Continuous playback"));
        assertEquals(!continuous, Preferences.with(context).getContinuousPlayback());
        boolean autoplay = Preferences.with(context).getAutoplay();
        tap(entry(list, "Autoplay"));
        assertEquals(!autoplay, Preferences.with(context).getAutoplay());
        boolean wifiOnly = Preferences.with(context).isToSyncOverWifiOnly();
        tap(entry(list, "Sync over Wi-Fi only"));
        assertEquals(!wifiOnly, Preferences.with(context).isToSyncOverWifiOnly());
        // With an offline video row stored, a second tap on the Wi-Fi switch is still expected to
        // flip it back to the value read before the first tap.
        VHXOfflineVideo saving = new VHXOfflineVideo();
        saving.vhxId = 107;
        saving.store();
        tap(entry(list, "Sync over Wi-Fi only"));
        assertEquals(wifiOnly, Preferences.with(context).isToSyncOverWifiOnly());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void listRowsUseTheTitleSize() {
        RecyclerView list = openSettings();
        TextView title = (TextView) entry(list, "Video quality").findViewById(android.R.id.title);
        // The 0.5 delta allows for rounding when the dimension is turned into pixels under the
        // xhdpi qualifier.
        assertEquals(settings.getResources().getDimension(R.dimen.settings_title_size), title.getTextSize(), 0.5f);
    }

    @Test
    public void qualityChoicesAreStored() {
        RecyclerView list = openSettings();
        tap(entry(list, "Video quality"));
        tap(withText(root(topDialog()), "720p"));
        // Preferences keep the quality as a number rather than its label: 720p is expected as 2,
        // and 360p below as 3.
        assertEquals(2, Preferences.with(context).getVideoQuality());
        // The row's summary only changes after the dialog has been handled, so it is polled
        // instead of asserted at once.
        waitUntil(() -> text(entry(list, "Video quality")).contains("720p"));
        tap(entry(list, "Offline quality"));
        tap(withText(root(topDialog()), "360p"));
        assertEquals(3, Preferences.with(context).getSyncQuality());
    }

    @Test
    public void displayNameIsSavedAtTheServer() throws Exception {
        RecyclerView list = openSettings();
        // The finally block renames back and waits until the server reports the original name, so
        // later tests start from it even when an assertion here fails.
        try {
            rename(list, "Vera V.");
            waitUntil(() -> text(entry(list, "Vera V.")).length() > 0);
            assertEquals("Vera V.", Preferences.with(context).getUserName());
            assertEquals("Vera V.", me());
        } finally {
            rename(list, "Vera Viewer");
            waitUntil(() -> me().equals("Vera Viewer"));
        }
    }

    private void rename(RecyclerView list, String name) {
        // Moving the main looper on by a second lets work the app posted with a delay come due
        // before the row is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // The row is found by the name now in the preferences, which is how rename finds it again
        // after an earlier rename.
        tap(entry(list, Preferences.with(context).getUserName()));
        MaterialDialog dialog = (MaterialDialog) topDialog();
        // Masking with TYPE_MASK_CLASS keeps only the input class, so flag bits such as
        // capitalisation do not affect the check.
        assertEquals(InputType.TYPE_CLASS_TEXT, dialog.getInputEditText().getInputType() & InputType.TYPE_MASK_CLASS);
        dialog.getInputEditText().setText(name);
        tap(dialog.getActionButton(DialogAction.POSITIVE));
    }

    /** Vera's name at the server. */
    private String me() throws Exception {
        // Asks the server's /me endpoint directly, with the stored access token as a Bearer
        // header, so the name is checked without the app's own client.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "/me").openConnection();
        connection.setRequestProperty("Authorization", "Bearer " + Preferences.with(context).getTokenHolder().getAccessToken());
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes next() return the whole body as one token, which is parsed as
            // a JSON object so its name field can be returned.
            return new com.google.gson.JsonParser().parse(scanner.useDelimiter("\\A").next()).getAsJsonObject().get("name").getAsString();
        }
    }

    @Test
    public void supportRatingAndPrivacyOpenTheirScreens() {
        RecyclerView list = openSettings();
        tap(entry(list, "Contact support"));
        // getNextStartedActivity takes each intent off the queue, so each check sees only the
        // activity started by the tap just before it.
        assertEquals(Intent.ACTION_SENDTO, shadowOf(settings).getNextStartedActivity().getAction());
        tap(entry(list, "Rate this app"));
        assertEquals("market://details?id=tv.vhx", shadowOf(settings).getNextStartedActivity().getDataString());
        tap(entry(list, "Privacy policy"));
        assertEquals(PrivacyPolicyActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    public void tabletShowsSettingsInADialog() {
        HomeActivity home = viewerHome();
        tap(withText(openDrawer(home), "Settings"));
        waitUntil(() -> topDialog() != null && text(root(topDialog())).contains("Video quality"));
        // With this wide landscape qualifier, no activity may have been started from home:
        // settings are expected in the dialog instead.
        assertFalse(shadowOf(home).peekNextStartedActivity() != null);
    }
}
