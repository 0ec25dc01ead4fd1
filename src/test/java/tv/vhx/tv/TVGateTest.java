/*
 * Drives the sign-in and purchase gate that the browse screen's settings row opens. It covers
 * activation-code sign-in confirmed by opening the server's link, sign-out and relaunch, store
 * plans ending unpaid or paid, the e-mail sign-in link, stepping back, and restoring a purchase.
 * The helpers build on each other: settingsRow selects the last browse row, and gate clicks that
 * row's Sign In and waits for the first guided step. step and enter then act on whichever
 * GuidedStepFragment is current.
 */
package tv.vhx.tv;

import android.app.Activity;
import android.content.Intent;
import android.support.v17.leanback.app.GuidedStepFragment;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.List;

import tv.vhx.Preferences;
import tv.vhx.R;
import tv.vhx.api.RestClient;
import tv.vhx.start.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = TVTestBase.TV)
public class TVGateTest extends TVTestBase {

    @After
    public void unpaid() {
        // restorePurchaseSignsIn sets the static paidForTests, so resetForTests runs after every
        // test so that later tests start unpaid.
        BillingServiceStandIn.resetForTests();
    }

    /** The browse screen with its settings row in view. */
    private TVBrowseFragment settingsRow() {
        final TVBrowseFragment browse = TVBrowseTest.browseRows(startTV());
        // The settings row is the last row, at size minus one, both signed out and signed in.
        browse.setSelectedPosition(browse.getAdapter().size() - 1);
        settle(() -> text(top(), "App Version 3.4.3") != null);
        return browse;
    }

    /** The gate as the settings row's "Sign In" opens it, at its first step. */
    private InAppGateActivity gate() {
        settingsRow();
        text(top(), "Sign In").performClick();
        final InAppGateActivity gate = next();
        settle(() -> text(gate, "Sign In") != null);
        return gate;
    }

    private static GuidedStepFragment step(Activity gate) {
        // Returns whichever guided step the fragment manager shows now, so the result changes as
        // the gate moves between steps.
        return GuidedStepFragment.getCurrentGuidedStepFragment(gate.getFragmentManager());
    }

    /** Types the name and e-mail into the step's fields and goes on from the e-mail field. */
    private static void enter(Activity gate, String name, String email) {
        GuidedStepFragment step = step(gate);
        List<GuidedAction> fields = step.getActions();
        // Guided actions hold typed text in their description; field 0 is the name and field 1 the
        // e-mail.
        fields.get(0).setDescription(name);
        fields.get(1).setDescription(email);
        // Proceeding from the e-mail field is what submits the step.
        step.onGuidedActionEditedAndProceed(fields.get(1));
    }

    private static void open(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Opening a link confirms it at the test server, which must answer 200.
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }

    @Test
    public void signInFromTheSettingsRowWithAnActivationCode() throws Exception {
        InAppGateActivity gate = gate();
        tap(gate, "Sign In");
        settle(() -> text(gate, "Sign In With Existing Account") != null);
        tap(gate, "Sign In With Existing Account");
        final ActivationActivity activation = next();
        final TextView code = activation.findViewById(R.id.activation_code_value);
        // The code view shows Loading... until the code arrives, so the link can only be built
        // after it changes.
        settle(() -> !"Loading...".contentEquals(code.getText()));
        // The server records the links it sends; the expected one carries the code on screen and
        // the viewer's e-mail.
        String link = server.baseUrl() + "/activate/" + code.getText() + "?email=viewer@example.com";
        assertTrue(server.links().contains(link));

        // Opening the link activates the code, after which the activation screen finishes with
        // RESULT_OK.
        open(link);
        settle(activation::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activation).getResultCode());
        // The gate under the activation screen is finishing too, and the next close hands back the
        // browse screen, which then shows Sign Out and the signed-in rows.
        assertTrue(close().isFinishing());
        final Activity browse = close();
        assertTrue(Preferences.with(context).isLoggedIn());
        settle(() -> text(browse, "Sign Out") != null);
        settle(() -> headers(TVBrowseTest.browse((TVBrowseActivity) browse).getAdapter()).contains("Continue Watching"));
    }

    @Test
    public void activationCodeComesAfterAFailedFirstRequest() throws Exception {
        // Binding to port 0 takes a free local port, and closing it at once leaves a port nothing
        // listens on, so the first code request fails to connect.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        Preferences.with(context).setBaseUrl("http://127.0.0.1:" + closed.getLocalPort());
        // RestClient.init is called after each base URL change so the client uses the new URL.
        RestClient.init(context);
        final ActivationActivity activation = start(new Intent(context, ActivationActivity.class));
        final TextView code = activation.findViewById(R.id.activation_code_value);
        settle(() -> code.getText().toString().startsWith("Failed loading code"));

        Preferences.with(context).setBaseUrl(server.baseUrl());
        RestClient.init(context);
        // With the real server back, the same screen must retry without a restart and end up with
        // a code whose link the server has recorded.
        settle(() -> server.links().contains(server.baseUrl() + "/activate/" + code.getText() + "?email=viewer@example.com"));
    }

    @Test
    public void signOutFromTheSettingsRow() {
        signIn("viewer@example.com");
        settingsRow();
        text(top(), "Sign Out").performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirms the sign-out in the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Signing out finishes the browse screen and starts a new one with fromSignOut set.
        settle(top()::isFinishing);
        assertFalse(Preferences.with(context).isLoggedIn());
        final TVBrowseActivity relaunched = next();
        assertTrue(relaunched.getIntent().getBooleanExtra("fromSignOut", false));
        // The relaunched screen has its splash already at alpha 0, and its rows load as usual.
        assertEquals(0f, relaunched.findViewById(R.id.splashscreen).getAlpha(), 0f);
        settle(() -> text(relaunched, "Night Shift") != null);
    }

    @Test
    public void plansFromTheStoreEndUnpaid() {
        InAppGateActivity gate = gate();
        // The first step shows the store's price for the plan.
        assertNotNull(text(gate, "4.99/month USD"));
        tap(gate, "Monthly");
        // Picking a plan moves on to the second step, the name and e-mail form.
        settle(() -> step(gate) instanceof InAppGateActivity.SecondStepFragment);
        enter(gate, "New Viewer", "new.viewer@example.com");
        // The purchase goes out as an intent sender request, and nextFromSender then gives the
        // store screen it started.
        settle(() -> shadowOf(gate).getLastIntentSenderRequest() != null);
        Activity store = nextFromSender();
        // Without paidForTests the store reports RESULT_CANCELED; after it closes, the gate stays
        // open and nobody is signed in.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(store).getResultCode());
        store.finish();
        close();
        assertFalse(gate.isFinishing());
        assertFalse(Preferences.with(context).isLoggedIn());
    }

    @Test
    public void anAddressWithALongTopLevelDomainGoesOnToTheStore() {
        InAppGateActivity gate = gate();
        tap(gate, "Monthly");
        settle(() -> step(gate) instanceof InAppGateActivity.SecondStepFragment);
        // An address ending in .studio must pass the address check and reach the store, as a short
        // domain does.
        enter(gate, "New Viewer", "new.viewer@example.studio");
        settle(() -> shadowOf(gate).getLastIntentSenderRequest() != null);
    }

    @Test
    public void backGoesBackAStep() {
        InAppGateActivity gate = gate();
        tap(gate, "Monthly");
        settle(() -> step(gate) instanceof InAppGateActivity.SecondStepFragment);
        Device.press(gate.getWindow().getDecorView(), KeyEvent.KEYCODE_BACK);
        // Back from the second step shows the plans again instead of finishing the gate.
        settle(() -> !(step(gate) instanceof InAppGateActivity.SecondStepFragment) && text(gate, "Monthly") != null);
        assertFalse(gate.isFinishing());
    }

    @Test
    public void emailSignInLinkConfirmedAtTheServer() throws Exception {
        InAppGateActivity gate = gate();
        tap(gate, "Monthly");
        settle(() -> step(gate) instanceof InAppGateActivity.SecondStepFragment);
        // For this address the gate asks the user to check their inbox instead of sending a store
        // request.
        enter(gate, "Member", "member@example.com");
        settle(() -> text(gate, "Check your inbox") != null);
        List<String> links = server.links();
        // The newest link the server recorded is the one just sent.
        open(links.get(links.size() - 1));
        settle(gate::isFinishing);
        // The gate returns logged set to true to its caller.
        assertTrue(shadowOf(gate).getResultIntent().getBooleanExtra("logged", false));
        assertTrue(Preferences.with(context).isLoggedIn());
    }

    @Test
    public void restorePurchaseSignsIn() {
        // With paidForTests set, the store purchase goes through.
        BillingServiceStandIn.paidForTests = true;
        InAppGateActivity gate = gate();
        tap(gate, "Yearly");
        settle(() -> step(gate) instanceof InAppGateActivity.SecondStepFragment);
        enter(gate, "Paying Viewer", "paying.viewer@example.com");
        settle(() -> shadowOf(gate).getLastIntentSenderRequest() != null);
        nextFromSender().finish();
        close();
        settle(gate::isFinishing);
        // clearAll wipes the stored sign-in, so only the restore can sign the user in again.
        Preferences.with(context).clearAll();

        InAppGateActivity again = start(new Intent(context, InAppGateActivity.class));
        tap(again, "Sign In");
        settle(() -> text(again, "Restore Google Play Purchase") != null);
        tap(again, "Restore Google Play Purchase");
        settle(again::isFinishing);
        assertTrue(Preferences.with(context).isLoggedIn());
    }
}
