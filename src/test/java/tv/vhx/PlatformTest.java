package tv.vhx;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

/**
 * Routing of the platform build (mvn -Pplatform: svod_id 0); skipped under the branded default.
 * Signed in, the launcher opens the library: LibraryTest starts there.
 */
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
}
