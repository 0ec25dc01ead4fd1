/*
 * Tests the first launch and its branded start card, the gate, on phone and tablet. The cases
 * include listing plans, a purchase that ends unpaid, sign-in by email link, sign-in with an email
 * that has no subscription, and restore. They also include browsing as a guest, a link that opens
 * a video with no card, and back on the card. gate() starts the app, waits for both the card and
 * the Night Shift row, and keeps the activity in home for later checks. A purchase is followed by
 * taking the started-for-result intent from the shadow activity, launching it and handing its
 * result back.
 */
package tv.vhx;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;

import tv.vhx.browse.HomeActivity;
import tv.vhx.dialog.SubscribeDialog;
import tv.vhx.tablet.HomeTabletActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchAndGateTest extends ScreenTestBase {

    /**
     * Set by gate() or by the link test; the other tests read it after calling gate().
     */
    private HomeActivity home;

    /** Starts the app and waits for the gate over the browse rows. */
    private Dialog gate() {
        home = start();
        // Waits for both, so the card stands over rows that have already loaded.
        waitUntil(() -> dialogShowing(R.id.branded_start_layout) != null && text(root(home)).contains("Night Shift"));
        return dialogShowing(R.id.branded_start_layout);
    }

    @Test
    public void phoneStartOpensHomeWithTheGateOverBrowse() {
        // On a phone, start gives a HomeActivity whose card shows the subscribe text.
        assertTrue(text(root(gate())).contains("Subscribe to Sample TV"));
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    public void tabletStartOpensTabletHome() {
        // With sw720dp-land, start must give the tablet home with the same card and rows.
        HomeTabletActivity tablet = start();
        waitUntil(() -> dialogShowing(R.id.branded_start_layout) != null && text(root(tablet)).contains("Night Shift"));
    }

    @Test
    public void subscribeListsThePlansOfTheStore() throws Exception {
        // As on a first start, no plans are held yet: they arrive after the card is built.
        Field held = BaseActivity.class.getDeclaredField("subscriptions");
        // The field is static and lives on between tests in the same process, so it is reset here;
        // set(null, …) works only because it is static.
        held.setAccessible(true);
        held.set(null, new ArrayList<>());
        Dialog gate = gate();
        tap(gate.findViewById(R.id.branded_start_subscribe));
        waitUntil(() -> gate.findViewById(R.id.select_plan_layout).isShown());
        String plans = text(gate.findViewById(R.id.select_plan_layout));
        // The plan text doubles as the failure message, so a mismatch shows what was listed; each
        // plan reads name, then price per period and currency.
        assertTrue(plans, plans.contains("Monthly\n4.99/month USD") && plans.contains("Yearly\n49.99/year USD"));
    }

    @Test
    public void aBuyThatEndsUnpaidLeavesTheAccountForm() {
        Dialog gate = gate();
        tap(gate.findViewById(R.id.branded_start_subscribe));
        tap(gate.findViewById(R.id.monthly_plan));
        type(gate.findViewById(R.id.account_name), "New Viewer");
        type(gate.findViewById(R.id.account_email), "new.viewer@example.com");
        // Monthly plan, then the name and email form; continue starts the purchase for a result.
        tap(gate.findViewById(R.id.account_continue));
        ShadowActivity shadow = shadowOf(home);
        // peek leaves the intent in place for getNextStartedActivityForResult to take.
        waitUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult buy = shadow.getNextStartedActivityForResult();
        Activity store = launch(buy.intent);
        assertTrue(text(root(store)), text(root(store)).contains("Purchase not completed"));
        tap(withText(root(store), "OK"));
        // OK ends the purchase screen, and its result code and intent are handed back to home as
        // the system would.
        shadow.receiveResult(buy.intent, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        // The same gate dialog must show the account form again and be on top, with no sign-in.
        waitUntil(() -> dialogShowing(R.id.account_layout) == gate && topDialog() == gate);
        assertFalse(Preferences.with(context).isLoggedIn());
    }

    @Test
    public void signInByEmailLinkWaitsForTheConfirmation() throws Exception {
        Dialog gate = gate();
        tap(gate.findViewById(R.id.branded_start_sign_in));
        type(gate.findViewById(R.id.signin_email), "member@example.com");
        tap(gate.findViewById(R.id.signin_continue));
        waitUntil(() -> gate.findViewById(R.id.waiting_layout).isShown());
        assertTrue(text(gate.findViewById(R.id.waiting_layout)).contains("We sent a sign-in link to member@example.com"));
        // Opening the confirmation link moves the card from waiting to success, and the
        // preferences must then report signed in.
        openLastLink("/confirm/");
        waitUntil(() -> gate.findViewById(R.id.success_layout).isShown());
        assertEquals("You are signed in. Start watching!", ((TextView) gate.findViewById(R.id.success_message)).getText().toString());
        assertTrue(Preferences.with(context).isLoggedIn());
    }

    @Test
    public void signInWithAKnownEmailThatHasNoSubscriptionGoesBackToThePlans() {
        Dialog gate = gate();
        tap(gate.findViewById(R.id.branded_start_sign_in));
        type(gate.findViewById(R.id.signin_email), "ada@example.com");
        tap(gate.findViewById(R.id.signin_continue));
        // For this address the card goes back to the plans and a toast gives the reason.
        waitUntil(() -> gate.findViewById(R.id.select_plan_layout).isShown());
        assertEquals("This e-mail address has no subscription", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoreWithoutAPurchaseSaysSo() {
        Dialog gate = gate();
        tap(gate.findViewById(R.id.branded_start_subscribe));
        tap(gate.findViewById(R.id.link_plan));
        // With nothing bought, restoring only shows a toast.
        assertEquals("No subscription found to restore", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void browseAsGuestClosesGateAndSplash() {
        Dialog gate = gate();
        tap(gate.findViewById(R.id.branded_start_browse));
        waitUntil(() -> !gate.isShowing() && home.findViewById(R.id.splashscreen).getVisibility() == View.GONE);
        // Browse saves BROWSE as the step, besides hiding the card and the splash.
        assertEquals(SubscribeDialog.Step.BROWSE, Preferences.with(context).getIASGStep());
    }

    @Test
    public void aLinkOpensItsVideoWithNoStartCard() {
        Intent tap = new Intent(Intent.ACTION_VIEW, Uri.parse("https://sample.link.video-platform.example/?video=101")).addCategory(Intent.CATEGORY_BROWSABLE);
        // The browsable VIEW intent with a video query is resolved by the package manager, as the
        // system would, and launched with the class it names.
        ActivityInfo target = context.getPackageManager().resolveActivity(tap, 0).activityInfo;
        home = launch(tap.setClassName(target.packageName, target.name));
        waitUntil(() -> text(root(home)).contains("The first night on the ward."));
        settle();
        assertEquals("Pilot", ((TextView) home.findViewById(R.id.package_section_title)).getText().toString());
        // The video's description and title Pilot show, and no dialog is open.
        assertNull(topDialog());
    }

    @Test
    public void backOnTheGateClosesTheApp() {
        Dialog gate = gate();
        // Only a key-up is dispatched to the dialog; the card must close and home must finish.
        gate.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitUntil(() -> !gate.isShowing() && home.isFinishing());
    }
}
