/*
 * Entry activity that shows nothing itself. It sets up crash reporting and the REST client, picks
 * the first real screen, starts it, then finishes. The choice depends on TV detection combined
 * with the build type, on a configured svod_id, and on whether a token is stored, with tablet
 * variants for home and login. Analytics tracking and the offline video check run after the target
 * has been started.
 */
package tv.vhx;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;

import tv.vhx.api.RestClient;
import tv.vhx.browse.HomeActivity;
import tv.vhx.download.OfflineVideoAvailabilityChecker;
import tv.vhx.tablet.HomeTabletActivity;
import tv.vhx.tablet.LoginTabletActivity;
import tv.vhx.tv.TVBrowseActivity;
import tv.vhx.util.SizeHelper;

public class LauncherActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones are locked to portrait; tablets keep free rotation.
        if (!SizeHelper.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Fabric.with(this, new Crashlytics());

        // Initialised before the target activity is started.
        RestClient.init(getApplication());

        long svodId = getResources().getInteger(R.integer.svod_id);

        Class<? extends Activity> targetClass;

        // The TV screen is used only when both conditions hold; otherwise control falls through to
        // the svod_id and token checks.
        if (SizeHelper.isTV(this) && BuildConfig.BUILD_TYPE.contains("universal")) {
            targetClass = TVBrowseActivity.class;
        } else if (svodId > 0) {
            targetClass = SizeHelper.isTablet(this) ? HomeTabletActivity.class : HomeActivity.class;
        } else {
            Preferences prefs = Preferences.with(this);
            if (prefs.hasToken()) {
                targetClass = SizeHelper.isTablet(this) ? HomeTabletActivity.class : HomeActivity.class;
            } else {
                targetClass = SizeHelper.isTablet(this) ? LoginTabletActivity.class : LoginActivity.class;
            }
        }

        Intent intent = new Intent(this, targetClass);
        startActivity(intent);

        if (getResources().getBoolean(R.bool.has_google_analytics)) {
            // Obtain the shared Tracker instance.
            VHXApplication application = (VHXApplication) getApplication();
            Tracker tracker = application.getDefaultTracker();

            if (tracker != null) {
                tracker.enableAutoActivityTracking(true);
                tracker.setAppName(getString(R.string.svod_title));
            }
        }

        OfflineVideoAvailabilityChecker.check(this);
        // Finishing removes the launcher from the back stack, so pressing back in the target does
        // not return here.
        finish();
    }
}
