package tv.vhx.start;

import android.app.Activity;
import android.app.FragmentManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * The device's Back for an activity: the framework fragment manager's back stack first, then the
 * activity finishes. Robolectric's activities only finish. Used by the start program and the tests
 * alike (robolectric.properties).
 */
@Implements(Activity.class)
public class ActivityShadow extends ShadowActivity {

    @Implementation
    @Override
    protected void onBackPressed() {
        FragmentManager fragments = realActivity.getFragmentManager();
        if (fragments.isStateSaved() || !fragments.popBackStackImmediate()) {
            super.onBackPressed();
        }
    }
}
