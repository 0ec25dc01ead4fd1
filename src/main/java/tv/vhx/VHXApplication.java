/*
 * Sets up crash reporting, the media player service, the Branch deep-link SDK and analytics when
 * the process starts, and hands out a single, lazily built Google Analytics tracker. Facebook and
 * Segment are set up only when their string resources are non-empty. attachBaseContext installs
 * multidex before onCreate runs.
 */
package tv.vhx;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.activeandroid.app.Application;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.segment.analytics.Analytics;
import com.segment.analytics.android.integrations.appboy.AppboyIntegration;

import io.branch.referral.Branch;
import io.fabric.sdk.android.Fabric;

import tv.vhx.video.playback.MediaPlayerService;

public class VHXApplication extends Application {

	private Tracker tracker;

	@Override
	public void onCreate() {
		super.onCreate();
        Fabric.with(this, new Crashlytics());

        if (!"".equals(getResources().getString(R.string.facebook_app_id))) {
            FacebookSdk.sdkInitialize(getApplicationContext());
            AppEventsLogger.activateApp(this);
        }
        MediaPlayerService.start(this);
        Branch.getAutoInstance(this);

        if (!"".equals(getResources().getString(R.string.segment_key))){
            Analytics analytics = new Analytics.Builder(this, getResources().getString(R.string.segment_key))
                    .use(AppboyIntegration.FACTORY)
                    .trackApplicationLifecycleEvents() // Enable this to record certain application events automatically!
                    .recordScreenViews() // Enable this to record screen views automatically!
                    .build();
            Analytics.setSingletonInstance(analytics);
        }
    }


	/**
	 * Synchronized so that concurrent callers build at most one tracker. Returns null when the
	 * package has no global_tracker XML resource, because getIdentifier then yields 0.
	 */
	public synchronized Tracker getDefaultTracker() {
		int defaultXmlResourceId = getResources().getIdentifier("global_tracker", "xml", getPackageName());
		if (tracker == null && defaultXmlResourceId > 0) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			tracker = analytics.newTracker(defaultXmlResourceId);
		}
		return tracker;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Placed here so that the secondary dex files are loaded before onCreate uses any class
		// they hold.
		MultiDex.install(this);
	}

}
