package tv.vhx.start;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import com.android.vending.billing.BillingServiceStandIn;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part that Robolectric leaves out: the store's billing service that the app binds,
 * the download manager's downloading (Downloads) and a tap on a notification. Used by the start
 * program and the tests alike.
 */
public final class Device {

    private Device() {
    }

    public static void prepare(Application app) {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        BillingServiceStandIn billing = Robolectric.setupService(BillingServiceStandIn.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, BillingServiceStandIn.class), billing.onBind(bind));
        new Downloads(app).run();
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
