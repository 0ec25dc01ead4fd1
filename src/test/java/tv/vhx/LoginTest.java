/*
 * Drives the login screen through its two stages with the shared screen helpers: the e-mail stage
 * first, then the password stage the screen moves to once the server knows the address. Each test
 * launches a fresh LoginActivity and polls with waitUntil, because server answers and fades reach
 * the screen later through the main looper. A finished login is judged by HomeActivity being the
 * next started activity and by the preferences reporting a signed-in user.
 */
package tv.vhx;

import android.content.Intent;
import android.support.v4.view.ViewCompat;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import tv.vhx.browse.HomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login with e-mail and password (LoginActivity, the platform build's first screen). */
public class LoginTest extends ScreenTestBase {

    /**
     * Set only by enterEmail, and read through this field by every other helper and test, so
     * enterEmail must run before any of them.
     */
    private LoginActivity login;

    private void enterEmail(String email) {
        login = launch(new Intent(context, LoginActivity.class));
        type(login.findViewById(R.id.login_field), email);
        click(login, R.id.login_next);
    }

    private void enterPassword(String password) {
        enterEmail("viewer@example.com");
        // Waits for the greeting title as the sign that the screen has reached its password stage,
        // which reuses the same login_field for the password.
        waitUntil(() -> ((TextView) login.findViewById(R.id.login_title)).getText().toString().equals("Welcome Back, Vera!"));
        type(login.findViewById(R.id.login_field), password);
        // The forgot-password link must have faded out fully before Next is pressed; the
        // wrong-password test waits for it to fade back in to 1.
        waitUntil(() -> ViewCompat.getAlpha(login.findViewById(R.id.login_forgot)) == 0f);
        click(login, R.id.login_next);
    }

    private void waitForHome() {
        // peek leaves the started intent in place, so the assertion below can still take it with
        // getNextStartedActivity.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Preferences.with(context).isLoggedIn());
    }

    @Test
    public void emailThenPasswordOpensHome() {
        enterPassword("password");
        waitForHome();
    }

    @Test
    public void aWrongPasswordOffersForgotPassword() {
        enterPassword("wrong-one");
        waitUntil(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()) && ViewCompat.getAlpha(login.findViewById(R.id.login_forgot)) == 1f);
    }

    @Test
    public void backTwiceOnTheEmailStageQuits() {
        assertBackTwiceQuits(launch(new Intent(context, LoginActivity.class)));
    }

    @Test
    public void anUnknownEmailIsTurnedAway() {
        enterEmail("nobody@example.studio"); // a top-level domain of over four letters is taken too
        waitUntil(() -> "This e-mail address has no subscription".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void forgotPasswordSignsInThroughTheEmailedLink() throws Exception {
        enterEmail("viewer@example.com");
        waitUntil(() -> ViewCompat.getAlpha(login.findViewById(R.id.login_forgot)) == 1f);
        // Counting the server's links before the tap lets the wait below tell the newly sent link
        // apart from any left by earlier requests.
        int before = server.links().size();
        click(login, R.id.login_forgot);
        waitUntil(() -> ViewCompat.getAlpha(login.findViewById(R.id.login_msg_forgot)) == 1f && server.links().size() > before);
        openLastLink("/confirm/");
        waitForHome();
    }
}
