package tv.vhx.start;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.service.notification.StatusBarNotification;

import com.android.vending.billing.BillingServiceStandIn;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part that Robolectric leaves out: the store's billing service that the app binds, a
 * finished setup (a TV's window hands the search key on only then), an app that takes shared text,
 * the download manager's downloading (Downloads), the key presses of its input and a tap on a
 * notification. Used by the start program and the tests alike.
 */
public final class Device {

    private Device() {
    }

    public static void prepare(Application app) {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        BillingServiceStandIn billing = Robolectric.setupService(BillingServiceStandIn.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, BillingServiceStandIn.class), billing.onBind(bind));
        Settings.Secure.putInt(app.getContentResolver(), "user_setup_complete", 1);
        Settings.Secure.putInt(app.getContentResolver(), "tv_user_setup_complete", 1);
        installShareApp(app, "com.example.chat", true);
        new Downloads(app).run();
    }

    /** Another app on the device that takes shared text, with or without network access. */
    public static void installShareApp(Application app, String packageName, boolean internet) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        if (internet) {
            info.requestedPermissions = new String[]{Manifest.permission.INTERNET};
            info.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED};
        }
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.installPackage(info);
        ComponentName activity = new ComponentName(packageName, packageName + ".Share");
        packages.addActivityIfNotPresent(activity);
        packages.addIntentFilterForActivity(activity, IntentFilter.create(Intent.ACTION_SEND, "text/plain"));
    }

    /** A key press on a window, as the device's input hands it on; true when the window handled it. */
    public static boolean press(View window, int code) {
        long now = SystemClock.uptimeMillis();
        KeyEvent down = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0);
        boolean handled = window.dispatchKeyEvent(down);
        if (!handled && code == KeyEvent.KEYCODE_SEARCH) {
            // the window tracks an unhandled search key, whose release then asks the activity to search
            window.getKeyDispatcherState().startTracking(down, window);
        }
        return window.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0)) | handled;
    }

    /**
     * A tap on the posted notification whose title or text is that text (the latest one when the
     * text is empty): sends its content intent and, for an auto-cancel one, removes it.
     */
    public static void openNotification(Context context, String text) throws PendingIntent.CanceledException {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification[] posted = manager.getActiveNotifications();
        for (int i = posted.length - 1; i >= 0; i--) {
            Notification n = posted[i].getNotification();
            if (text.isEmpty() || text.equalsIgnoreCase(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))
                    || text.equalsIgnoreCase(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                n.contentIntent.send();
                if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                    manager.cancel(posted[i].getTag(), posted[i].getId());
                }
                return;
            }
        }
        throw new IllegalArgumentException("no notification " + text);
    }
}
