/*
 * Main TV browse screen. On create it starts crash reporting and the REST client, shows the main
 * layout, requests subscription product details for the configured monthly and yearly ids, and
 * fades out the splash screen. Subscription results land in InAppGateActivity's static list.
 * Sign-out is started from a dialog. It clears preferences, caches, the rows of the app's database
 * tables and downloads, then relaunches the leanback launch intent with a flag that makes the new
 * instance hide the splash at once. The subscription handler is created here and released in
 * onDestroy.
 */
package tv.vhx.tv;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;

import com.activeandroid.ActiveAndroid;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

import tv.vhx.Preferences;
import tv.vhx.R;
import tv.vhx.api.RestClient;
import tv.vhx.inapp.InAppListRequestListener;
import tv.vhx.inapp.Subscription;
import tv.vhx.inapp.SubscriptionHandler;
import tv.vhx.util.download.DLManager;
import tv.vhx.watching.ContinueWatchingManager;
import tv.vhx.watchlist.WatchlistManager;

public class TVBrowseActivity extends LeanbackActivity implements InAppListRequestListener {

    private SubscriptionHandler subscriptionHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Passes null rather than savedInstanceState, so saved fragment state is never restored.
        super.onCreate(null);
        Fabric.with(this, new Crashlytics());

        RestClient.init(getApplication());

        setContentView(R.layout.tv_main);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));

        if (subscriptionHandler == null) {
            subscriptionHandler = new SubscriptionHandler(this);
        }

        //request the available subscription products
        String monthlyId = this.getString(R.string.monthly_id);
        String yearlyId = this.getString(R.string.yearly_id);
        ArrayList<String> skuList = new ArrayList<String>();
        // Empty ids are skipped, so with only a monthly id configured the request carries one SKU.
        if (!monthlyId.isEmpty()) skuList.add(monthlyId);
        if (!yearlyId.isEmpty()) skuList.add(yearlyId);
        subscriptionHandler.requestList(this, new ArrayList<>(skuList));

        //check if we came from a signout
        if (!getIntent().getBooleanExtra("fromSignOut", false)) {
            //hide the splash screen after a delay
            ViewCompat.animate(findViewById(R.id.splashscreen))
                    .alpha(0.0f)
                    .setStartDelay(2000)
                    .setDuration(400);
        } else {
            ViewCompat.setAlpha(findViewById(R.id.splashscreen), 0.0f);
        }
    }

    @Override
    public void onComplete(ArrayList<Subscription> subscriptions) {
        // A null result keeps any earlier list in place.
        if (subscriptions != null) {
            InAppGateActivity.subscriptions = subscriptions;
        }
    }

    @Override
    public void onError(Exception ex) {
        ex.printStackTrace();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscriptionHandler != null) {
            subscriptionHandler.onDestroy();
        }
    }

    /**
     * The dialog can only be closed with OK unless userCanCancel is true, which adds a Cancel
     * button and allows dismissal. OK always signs out.
     */
    public static void openSignOutDialog(final TVBrowseActivity activity, int title, int message, boolean userCanCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DarkDialog)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.signout();
                    }
                });
        if (userCanCancel) {
            builder.setCancelable(true)
                    .setNegativeButton("Cancel", null);
        }
        builder.show();
    }

    /**
     * Local state is wiped before the relaunch, so the new instance starts with nothing from the
     * old session.
     */
    private void signout() {
        Preferences.with(this).clearAll();
        ContinueWatchingManager.instance().clearContinueWatchingCache();
        WatchlistManager.instance().clearWatchlistCache();
        clearDatabase();
        DLManager.instance().clearDownloads(this);

        Intent intent = this.getPackageManager()
                .getLeanbackLaunchIntentForPackage(this.getPackageName());
        // CLEAR_TOP removes activities above the relaunched one, and the extra tells onCreate to
        // skip the splash fade.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("fromSignOut", true);
        startActivity(intent);
        finish();
    }


    /**
     * Collects table names from sqlite_master, where column 1 is the name, skipping Android's
     * metadata table and SQLite's sequence table. It then deletes all rows of each collected
     * table, keeping the table definitions.
     */
    private static void clearDatabase() {
        SQLiteDatabase db = ActiveAndroid.getDatabase();

        List<String> tables = new ArrayList<>();

        Cursor cursor = db.rawQuery("SELECT * FROM sqlite_master WHERE type='table';", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String tableName = cursor.getString(1);
            if (!tableName.equals("android_metadata") &&
                    !tableName.equals("sqlite_sequence"))
                tables.add(tableName);
            cursor.moveToNext();
        }
        // Every name is gathered and the cursor closed before any DELETE runs.
        cursor.close();

        for (String tableName : tables) {
            db.execSQL("DELETE FROM " + tableName);
        }
    }

}
