package tv.vhx;

import org.junit.Before;
import org.junit.Test;

import tv.vhx.browse.HomeActivity;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

/** Routing of the platform build (mvn -Pplatform: svod_id 0); skipped under the branded default. */
public class PlatformTest extends ScreenTestBase {

    @Before
    public void platformBuildOnly() {
        assumeTrue(context.getResources().getInteger(R.integer.svod_id) <= 0);
    }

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
