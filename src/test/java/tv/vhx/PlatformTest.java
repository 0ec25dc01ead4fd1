package tv.vhx;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/**
 * Routing of the platform build (svod_id 0), run by its own build: mvn -Pplatform test -Dtest=PlatformTest,LibraryTest.
 * Signed in, the launcher opens the library: LibraryTest starts there.
 */
public class PlatformTest extends ScreenTestBase {

    @Test
    public void withoutATokenTheLauncherOpensLogin() {
        LoginActivity login = start();
        assertTrue(login.findViewById(R.id.login_field).isShown());
    }
}
