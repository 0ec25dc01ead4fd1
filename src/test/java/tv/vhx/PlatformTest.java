package tv.vhx;

import org.junit.Test;

import tv.vhx.browse.HomeActivity;

import static org.junit.Assert.assertTrue;

/** Routing of the platform build (svod_id 0): run by `mvn -Pplatform test -Dtest=PlatformTest`. */
public class PlatformTest extends ScreenTestBase {

    @Test
    public void withoutATokenTheLauncherOpensLogin() {
        LoginActivity login = start();
        assertTrue(login.findViewById(R.id.login_field).isShown());
    }

    @Test
    public void signedInTheLauncherOpensTheLibrary() {
        signIn("viewer@example.com", "password", "Vera Viewer");
        HomeActivity home = start();
        waitUntil(() -> home.findViewById(R.id.home_list) != null && text(home.findViewById(R.id.home_list)).contains("Documentary Bundle"));
    }
}
