package tv.vhx.start;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.BillingServiceStandIn;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part that Robolectric leaves out: the store's billing service that the app binds.
 * Used by the start program and the tests alike.
 */
public final class Device {

    private Device() {
    }

    public static void prepare(Application app) {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        BillingServiceStandIn billing = Robolectric.setupService(BillingServiceStandIn.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, BillingServiceStandIn.class), billing.onBind(bind));
    }
}
