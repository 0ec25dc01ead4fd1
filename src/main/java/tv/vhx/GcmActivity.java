package tv.vhx;

/**
 * Base of the home screens. Push registration is not part of this build, so it adds nothing to BaseActivity.
 */
public class GcmActivity extends BaseActivity {
}
