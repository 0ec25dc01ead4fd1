/*
 * A base activity that the app's screens extend. It sets up the REST client, subscription billing,
 * casting and download observation in onCreate, and releases them in onDestroy. onResume requests
 * the subscription product list; the listener callbacks store the result statically and reopen or
 * refresh the subscribe dialog on the UI thread. It also runs runtime and overlay permission
 * requests through a map of pending listeners keyed by permission, sets status and navigation bar
 * colours, and signs out by wiping local data and relaunching the app.
 */
package tv.vhx;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.activeandroid.ActiveAndroid;
import com.google.android.gms.cast.framework.Session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tv.vhx.api.RestClient;
import tv.vhx.dialog.LoadingDialog;
import tv.vhx.dialog.SubscribeDialog;
import tv.vhx.inapp.InAppListRequestListener;
import tv.vhx.inapp.PaymentListener;
import tv.vhx.inapp.PurchaseData;
import tv.vhx.inapp.Subscription;
import tv.vhx.inapp.SubscriptionHandler;
import tv.vhx.settings.PrivacyPolicyActivity;
import tv.vhx.settings.SettingsActivity;
import tv.vhx.util.NavigationBarHelper;
import tv.vhx.util.SizeHelper;
import tv.vhx.util.chromecast.CastHelper;
import tv.vhx.util.download.DLManager;
import tv.vhx.watching.ContinueWatchingManager;
import tv.vhx.watchlist.WatchlistManager;

@SuppressLint("NewApi")
public class BaseActivity extends AppCompatActivity implements CastHelper.SessionStateListener, InAppListRequestListener, SubscribeDialog.SubscribeDialogResultListener {
    public static final int PERMISSION_REQUEST_CODE = 90;
    /**
     * Perceived brightness, from 0 to 255, above which toolbar items switch to black.
     */
    private static final int LUMINANCE_THRESHOLD = 140;
    private CastHelper castHelper;
    private DLManager.DLManagerObserver dlManagerObserver;
    private LoadingDialog loadingDialog;
    public MenuItem mediaRouteMenuItem;
    private Handler navBarHandler;
    private ArrayList<String> skuList;
    private SubscribeDialog subscribeDialog;
    public interface PermissionRequestListener {
        void onResult(String permission, boolean granted);
    }
    /**
     * Static, so the last product list fetched is shared by every activity instance.
     */
    private static ArrayList<Subscription> subscriptions = new ArrayList<>();
    private SubscriptionHandler subscriptionHandler;
    /**
     * Activities that keep an opaque navigation bar even when the device supports a transparent
     * one.
     */
    private final Class[] NON_TRANSPARENT_BAR_ACTIVITIES = {LoginActivity.class, SettingsActivity.class, PrivacyPolicyActivity.class};
    /**
     * Holds one pending listener per permission key; a second request for the same key replaces
     * the first.
     */
    private HashMap<String, PermissionRequestListener> permissionRequestListener = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets up the REST client only when no service exists yet, so each new activity does not
        // repeat it.
        if (RestClient.getApiService() == null) {
            RestClient.init(getApplication());
        }
        if (this.subscriptionHandler == null) {
            this.subscriptionHandler = new SubscriptionHandler(this);
        }
        this.castHelper = new CastHelper(this);
        this.dlManagerObserver = new DLManager.DLManagerObserver(this);
        // Only product ids whose resource string is not empty go into the list sent with each
        // product request.
        String monthlyId = getString(R.string.monthly_id);
        String yearlyId = getString(R.string.yearly_id);
        this.skuList = new ArrayList<>();
        if (!monthlyId.isEmpty()) {
            this.skuList.add(monthlyId);
        }
        if (!yearlyId.isEmpty()) {
            this.skuList.add(yearlyId);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Runs after the layout is inflated, because makeNavBarTransparent looks up the toolbar
        // view in it.
        if (SizeHelper.hasTransparentNavBar()) {
            makeNavBarTransparent();
        }
    }

    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        // The cast context gets the key event first so it can handle volume keys; super handles it
        // when there is no cast context or the cast context does not consume it.
        return this.castHelper.getCastContext() != null ? this.castHelper.getCastContext().onDispatchVolumeKeyEventBeforeJellyBean(event) || super.dispatchKeyEvent(event) : super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // castHelper is cleared last. onPause has already stopped its listening by the time
        // onDestroy runs.
        this.dlManagerObserver.onDestroy();
        this.subscriptionHandler.onDestroy();
        this.castHelper = null;
    }

    private void makeNavBarTransparent() {
        for (Class cls : this.NON_TRANSPARENT_BAR_ACTIVITIES) {
            // isInstance also matches subclasses of the listed activities.
            if (cls.isInstance(this)) {
                return;
            }
        }
        // These flags let content lay out behind the navigation bar without shifting when system
        // bars appear or hide.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        getWindow().getDecorView().setSystemUiVisibility(flags);
        View toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
            // Pushes the toolbar down by the bar height so it is not drawn under the system bar.
            mlp.topMargin = NavigationBarHelper.getNavBarHeight(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.castHelper.startListening(this);
        // Passes a fresh copy, so the handler cannot change the activity's own id list. The result
        // arrives through onComplete or onError.
        this.subscriptionHandler.requestList(this, new ArrayList<>(this.skuList));
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.castHelper.stopListening();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.subscriptionHandler != null) {
            this.subscriptionHandler.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // The overlay settings screen shares PERMISSION_REQUEST_CODE with runtime permissions.
            // Its listener is stored under the settings action name, and the grant is read again
            // here because the result code does not carry it.
            PermissionRequestListener listener = this.permissionRequestListener.remove(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            // A recreated activity has no listener left to tell.
            if (listener != null) {
                listener.onResult(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Settings.canDrawOverlays(this));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public static ArrayList<Subscription> getSubscriptions() {
        return subscriptions;
    }

    public void showSubscribeDialog() {
        showSubscribeDialog(SubscribeDialog.Step.PLAN);
    }

    public void showSubscribeDialog(SubscribeDialog.Step initialStep) {
        showSubscribeDialog(SubscribeDialog.SubscribeDialogSource.HOME, initialStep);
    }

    public void showSubscribeDialog(SubscribeDialog.SubscribeDialogSource source, SubscribeDialog.Step initialStep) {
        // Only one dialog at a time: a call while a dialog is showing does nothing.
        if (this.subscribeDialog == null || !this.subscribeDialog.isShowing()) {
            // The source is saved in preferences so onResumeSubscribeDialog and
            // getSubscribeDialogSource can read it back later.
            Preferences.with(this).setIASGSource(source);
            this.subscribeDialog = SubscribeDialog.newInstance(this, getSubscriptions(), new ArrayList<>(), initialStep, source, this);
            this.subscribeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Clearing the reference on dismiss lets the next call build a new dialog.
                    BaseActivity.this.subscribeDialog = null;
                }
            });
            this.subscribeDialog.show();
        }
    }

    public void onResumeSubscribeDialog() {
        // Does nothing when the svod_id resource is zero. SubscribeDialog.onResume gets the
        // current dialog, which may be null, and its result replaces the field.
        if (getResources().getInteger(R.integer.svod_id) != 0) {
            SubscribeDialog.SubscribeDialogSource source = Preferences.with(this).getIASGSource();
            if (shouldResumeSubscribeDialog()) {
                this.subscribeDialog = SubscribeDialog.onResume(this.subscribeDialog, this, getSubscriptions(), getPurchases(), source, this);
            }
        }
    }

    public SubscribeDialog.SubscribeDialogSource getSubscribeDialogSource() {
        return Preferences.with(this).getIASGSource();
    }

    /**
     * Always true here; subclasses can override it to stop the dialog from coming back after a
     * list refresh.
     */
    public boolean shouldResumeSubscribeDialog() {
        return true;
    }

    public void dismissSubscribeDialog() {
        if (this.subscribeDialog != null) {
            this.subscribeDialog.dismiss();
            this.subscribeDialog = null;
        }
    }

    @Override
    public void onComplete(ArrayList<Subscription> result) {
        // A null result or a svod_id of zero or below leaves the stored products unchanged and
        // does not touch the dialog.
        if (result != null && getResources().getInteger(R.integer.svod_id) > 0) {
            subscriptions = result;
            // The billing callback may arrive off the main thread, so the dialog update is posted
            // to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BaseActivity.this.onResumeSubscribeDialog();
                }
            });
        }
    }

    @Override
    public void onError(Exception ex) {
        // The dialog is still refreshed with whatever products were stored earlier.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseActivity.this.onResumeSubscribeDialog();
            }
        });
        ex.printStackTrace();
    }

    @Override
    public void onSubscribeSuccess() {
    }

    @Override
    public void onSubscribeCanceled() {
    }

    @Override
    public void onBuySubscription(String subscriptionId, String email, PaymentListener callback) {
        buy(subscriptionId, email, callback);
    }

    @Override
    public void onFinished(SubscribeDialog.Step endingStep) {
    }

    @Override
    public void onBrowseSelected() {
    }

    @Override
    public void onSignOut() {
        signout();
    }

    public void restorePressed(View v) {
        SubscribeDialog.restore(this, subscriptions, getPurchases(), SubscribeDialog.SubscribeDialogSource.HOME, this);
    }

    /**
     * Returns the handler's purchases. When preferences do not accept canceled purchases, those
     * that are not auto-renewing are removed first. Any exception gives an empty list.
     */
    private ArrayList<PurchaseData> getPurchases() {
        try {
            ArrayList<PurchaseData> purchases = this.subscriptionHandler.getPurchases();
            if (!Preferences.with(this).acceptCanceled()) {
                int i = 0;
                while (i < purchases.size()) {
                    if (!purchases.get(i).autoRenewing) {
                        purchases.remove(i);
                        // Stepping back cancels the increment below, so the element that moved
                        // into slot i is checked next. Example: [renewing, canceled, canceled]
                        // leaves [renewing].
                        i--;
                    }
                    i++;
                }
                return purchases;
            }
            return purchases;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public void setStatusBarColor(int color) {
        // Darkens the given colour to 78 percent of each channel.
        setStatusBarColor(color, 78);
    }

    public int getStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return getWindow().getStatusBarColor();
        }
        return 0;
    }

    /**
     * A darkerPercentage of 0 or more scales each RGB channel and sets alpha to 255. Example:
     * (200, 100, 50) at 78 gives (156, 78, 39). A negative value keeps the colour exactly as
     * given.
     */
    public void setStatusBarColor(int color, int darkerPercentage) {
        if (darkerPercentage >= 0) {
            int redDark = (Color.red(color) * darkerPercentage) / 100;
            int greenDark = (Color.green(color) * darkerPercentage) / 100;
            int blueDark = (Color.blue(color) * darkerPercentage) / 100;
            color = Color.rgb(redDark, greenDark, blueDark);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Because Color.rgb always sets full alpha, the colour can be 0 here only when
            // darkerPercentage is negative and the caller passed 0. In that case the content is
            // laid out under the status bar.
            if (color == 0) {
                int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                getWindow().getDecorView().setSystemUiVisibility(flags);
            }
            window.setStatusBarColor(color);
        }
    }

    public void setStatusBarColorId(int colorId) {
        // 100 percent keeps the channels and only forces the colour opaque.
        setStatusBarColor(ContextCompat.getColor(this, colorId), 100);
    }

    private double getColorLuminance(int color) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        // Weighted brightness using integer arithmetic, so the fraction is dropped before the
        // conversion to double. Example: (200, 100, 50) gives 124200 / 1000 = 124.
        return ((r * 299) + (g * 587) + (b * 114)) / 1000;
    }

    public int getToolbarItemsColor(int toolBarColor) {
        // Example: white scores 255, which gives black items; (200, 100, 50) scores 124, which
        // gives white items.
        return getColorLuminance(toolBarColor) > LUMINANCE_THRESHOLD ? Color.BLACK : Color.WHITE;
    }

    public void showLoadingDialog() {
        // Only one loading dialog is kept; repeat calls while one is open do nothing.
        if (this.loadingDialog == null) {
            this.loadingDialog = LoadingDialog.show(this);
        }
    }

    public void dismissLoadingDialog() {
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }
    }

    @TargetApi(21)
    public void fadeNavBar(boolean in) {
        // Animates the navigation bar alpha in 11 steps, 50 ms apart. The step size is 128 / 11 =
        // 11 in integer maths, or -11 when fading out.
        int STEPS = 11;
        int DURATION = 500;
        int STEP_DURATION = DURATION / 10;
        int ALPHA_CHANGE = (in ? 128 : -128) / STEPS;
        if (this.navBarHandler == null) {
            this.navBarHandler = new Handler(Looper.myLooper());
        } else {
            // Drops the steps of a fade still running, so a new fade does not interleave with an
            // old one.
            this.navBarHandler.removeCallbacksAndMessages(null);
        }
        int color = Color.argb(in ? 255 : 128, 3, 3, 3);
        // The colour is compared with the final target (alpha 255 fading in, 128 fading out); no
        // steps are scheduled when the bar already has it.
        if (getWindow().getNavigationBarColor() != color) {
            for (int i = 0; i < STEPS; i++) {
                // Fading in, alpha rises from 139 to 249. Fading out, it starts at 256 + -11 = 245
                // and drops to 135. Math.min keeps values within the 255 limit.
                final int alpha = (in ? 128 : 256) + ((i + 1) * ALPHA_CHANGE);
                this.navBarHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int c = Color.argb(Math.min(255, alpha), 3, 3, 3);
                        BaseActivity.this.getWindow().setNavigationBarColor(c);
                    }
                }, i * STEP_DURATION);
            }
        }
    }

    static void openSignOutDialog(final BaseActivity activity, int title, int message, boolean showCancel) {
        // The dialog cannot be dismissed unless showCancel adds a Cancel button. OK signs out.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DarkDialog).setTitle(title).setMessage(message).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.signout();
            }
        });
        if (showCancel) {
            builder.setCancelable(true).setNegativeButton("Cancel", null);
        }
        builder.show();
    }

    /**
     * Wipes preferences, the in-memory caches, every database table and the downloads. It then
     * relaunches the app's launch activity with CLEAR_TOP and finishes this one.
     */
    public void signout() {
        Preferences.with(this).clearAll();
        ContinueWatchingManager.instance().clearContinueWatchingCache();
        WatchlistManager.instance().clearWatchlistCache();
        clearDatabase();
        DLManager.instance().clearDownloads(this);
        Intent signOut = getPackageManager().getLaunchIntentForPackage(getPackageName());
        signOut.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(signOut);
        finish();
    }

    private static void clearDatabase() {
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        List<String> tableNames = new ArrayList<>();
        // Lists every table from SQLite's schema table. Column 1 of sqlite_master is the table
        // name.
        Cursor cursor = db.rawQuery("SELECT * FROM sqlite_master WHERE type='table';", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String name = cursor.getString(1);
            // Skips the Android locale table and SQLite's autoincrement bookkeeping table.
            if (!name.equals("android_metadata") && !name.equals("sqlite_sequence")) {
                tableNames.add(name);
            }
            cursor.moveToNext();
        }
        cursor.close();
        for (String tableName : tableNames) {
            // Deletes rows only; the tables themselves stay in place.
            db.execSQL("DELETE FROM " + tableName);
        }
    }

    public void buy(String subscriptionId, String email, PaymentListener paymentListener) {
        try {
            // Purchase failures are only printed; paymentListener is not called from this catch
            // block.
            this.subscriptionHandler.buy(this, subscriptionId, email, paymentListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void disableMultipleClicks(final View v) {
        if (v != null) {
            v.setEnabled(false);
            // Turns the view back on after one second, so repeated taps in that time are ignored.
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.setEnabled(true);
                }
            }, 1000L);
        }
    }

    public CastHelper getCastHelper() {
        return this.castHelper;
    }

    @Override
    public void onSessionStateChanged(Session state) {
        // Rebuilds the options menu so cast-related items match the new session state.
        invalidateOptionsMenu();
    }

    public void requestPermission(String permission, PermissionRequestListener listener, String rationale) {
        if (checkPermission(permission)) {
            // An already granted permission reports success at once, without a system prompt.
            listener.onResult(permission, true);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission) && rationale != null) {
            // When a rationale should be shown, only the toast appears. The listener is not called
            // and no request is made.
            Toast.makeText(this, rationale, Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, PERMISSION_REQUEST_CODE);
            // Stored under the permission name so onRequestPermissionsResult can find the listener
            // again.
            this.permissionRequestListener.put(permission, listener);
        }
    }

    private boolean checkPermission(String permission) {
        int result = ContextCompat.checkSelfPermission(this, permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    public void checkOverlayPermission(PermissionRequestListener listener) {
        // Before Android M no overlay grant is needed, so success is reported at once, as it is
        // when the grant already exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                // The outcome comes back through onActivityResult with PERMISSION_REQUEST_CODE.
                startActivityForResult(intent, PERMISSION_REQUEST_CODE);
                this.permissionRequestListener.put(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, listener);
                return;
            }
            listener.onResult(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, true);
            return;
        }
        listener.onResult(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Only the first permission of the result is reported. An empty result, which can
                // happen when the request is interrupted, is ignored.
                if (permissions.length > 0 && grantResults.length > 0) {
                    PermissionRequestListener listener = this.permissionRequestListener.remove(permissions[0]);
                    // A recreated activity has no listener left to tell.
                    if (listener != null) {
                        listener.onResult(permissions[0], grantResults[0] == PackageManager.PERMISSION_GRANTED);
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }
}
