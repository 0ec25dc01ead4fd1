/*
 * Covers the home shell around the browse screen: drawer contents for a viewer and a guest, and
 * the drawer items. It also covers quitting with back twice, sign-out, and results delivered to a
 * screen that did not ask for them. Most started activities are only read from Robolectric's
 * shadow, not run. After sign-out, the two activities started in turn are followed to a new home.
 */
package tv.vhx;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;

import org.junit.Test;

import tv.vhx.browse.HomeActivity;
import tv.vhx.settings.SettingsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home shell: drawer and its items, sign-out. */
public class HomeTest extends ScreenTestBase {

    @Test
    public void drawerShowsTheAccountAndOpensSettings() {
        HomeActivity home = viewerHome();
        View drawer = openDrawer(home);
        // Waiting until subscribe_layout is gone lets the account finish loading before the drawer
        // text is read.
        waitUntil(() -> home.findViewById(R.id.subscribe_layout).getVisibility() == View.GONE);
        assertTrue(text(drawer).contains("Vera Viewer\nviewer@example.com"));
        tap(withText(drawer, "Settings"));
        // Settings is only recorded as the next started activity, not run.
        assertEquals(SettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backTwiceAtTheRootQuits() {
        assertBackTwiceQuits(guestHome());
    }

    @Test
    public void guestDrawerOffersSubscribeAndSignIn() {
        HomeActivity home = start();
        waitUntil(() -> dialogShowing(R.id.branded_start_layout) != null);
        // Browse dismisses the start card, leaving the guest on home with the drawer.
        tap(dialogShowing(R.id.branded_start_layout).findViewById(R.id.branded_start_browse));
        View drawer = openDrawer(home);
        assertTrue(text(drawer).contains("Welcome to Sample TV"));
        tap(withText(drawer, "Subscribe"));
        Dialog gate = dialogShowing(R.id.select_plan_layout);
        // The plan gate is closed before Sign in is tapped, so only the sign-in dialog is expected
        // next.
        tap(gate.findViewById(R.id.subscribe_close));
        waitUntil(() -> !gate.isShowing());
        tap(withText(drawer, "Sign in"));
        waitUntil(() -> dialogShowing(R.id.signin_layout) != null);
    }

    @Test
    public void termsAndHavingTroubleLeaveForBrowserAndMail() {
        HomeActivity home = viewerHome();
        View drawer = openDrawer(home);
        tap(withText(drawer, "Terms of service"));
        Intent terms = shadowOf(home).getNextStartedActivity();
        // Terms leave for a browser through a URL intent; Having trouble? sends a mailto SENDTO
        // intent.
        assertEquals("https://sample.video-platform.example/tos", terms.getDataString());
        tap(withText(drawer, "Having trouble?"));
        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:"));
    }

    @Test
    public void permissionAnswersReachingARecreatedScreenAreTakenQuietly() {
        BaseActivity home = start();
        // The same request code comes in both as an activity result and as a permission result on
        // a freshly started screen; neither may finish it.
        home.onActivityResult(90, android.app.Activity.RESULT_OK, null);
        home.onRequestPermissionsResult(90, new String[]{android.Manifest.permission.CAMERA}, new int[]{0});
        assertFalse(home.isFinishing());
    }

    @Test
    public void downloadsOpensTheOfflineList() {
        HomeActivity home = viewerHome();
        tap(withText(openDrawer(home), "Offline videos"));
        // With nothing saved, the list shows the no_offline_files view.
        waitUntil(() -> home.findViewById(R.id.no_offline_files) != null && home.findViewById(R.id.no_offline_files).isShown());
    }

    @Test
    public void signOutClearsTheAccountAndStartsOver() {
        HomeActivity home = viewerHome();
        tap(withText(openDrawer(home), "Sign out"));
        AlertDialog confirm = (AlertDialog) topDialog();
        assertTrue(text(root(confirm)).contains("Do you want to sign out?"));
        tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        // Checked right after the confirm tap: the account is gone and home is finishing.
        assertFalse(Preferences.with(context).isLoggedIn());
        assertTrue(home.isFinishing());
        // Home starts one activity and that one starts the new home; both are launched in turn,
        // ending on a guest home with the start card and rows.
        HomeActivity again = followStartedActivity(followStartedActivity(home));
        waitUntil(() -> dialogShowing(R.id.branded_start_layout) != null && text(root(again)).contains("Night Shift"));
    }
}
