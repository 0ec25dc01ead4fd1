package tv.vhx.tablet;

import tv.vhx.LoginActivity;

/**
 * Adds no behaviour; LoginActivity switches its layout on SizeHelper.isTablet itself.
 */
public class LoginTabletActivity extends LoginActivity {
}
