/*
 * Binds to the Play billing service and wraps the subscription calls the app uses: detail lookups,
 * starting a purchase, listing owned purchases and handling the purchase result. The constructor
 * starts the binding, and onServiceConnected fills mService. A list request made before the
 * connection is stored in pending and replayed once connected. buy launches the purchase screen
 * with REQUEST_CODE. The owning activity must forward onActivityResult here, which re-reads owned
 * purchases and reports the first after sorting. onDestroy releases the binding.
 */
package tv.vhx.inapp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

public class SubscriptionHandler implements ServiceConnection {
    /**
     * onActivityResult matches this to pick out the purchase flow's result.
     */
    private static final int REQUEST_CODE = 1001;
    public static final String CANCELED = "CANCELED";
    public static final String FAILED = "FAILED";

    private final Context context;
    /**
     * Null until onServiceConnected runs, and null again after a disconnect.
     */
    private IInAppBillingService mService;

    private final String appPackage = "tv.vhx.blackandsexy".replaceAll(".debug", "");
    /**
     * Listener waiting for the connection, stored together with subsList.
     */
    private InAppListRequestListener pending;
    private ArrayList<String> subsList;
    private PaymentListener paymentListener;

    public SubscriptionHandler(Context context) {
        this.context = context;

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        context.bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
    }

    public void onDestroy() {
        try {
            // Caught because unbinding throws when the connection is not registered.
            context.unbindService(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mService = null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        mService = IInAppBillingService.Stub.asInterface(service);

        // pending is not cleared here, so a later reconnect replays the same request.
        if (pending != null) {
            requestList(pending, subsList);
        }
    }

    public void requestList(InAppListRequestListener handler, ArrayList<String> subscriptionsList) {
        // Three cases: if not connected and nothing is queued, queue this request and bind again.
        // If not connected and a request is already queued, fail the new one at once. If
        // connected, start a worker thread.
        if (mService == null && pending == null) {
            pending = handler;
            this.subsList = subscriptionsList;

            Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("com.android.vending");
            context.bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
        } else if (mService == null) {
            handler.onError(new Exception("mService is null"));
        } else {
            InAppListRequest request = new InAppListRequest(appPackage, mService, handler, subscriptionsList);
            request.start();
        }
    }

    public void buy(Activity activity, String productId, String token, PaymentListener listener) throws RemoteException, IntentSender.SendIntentException {

        this.paymentListener = listener;

        // A fresh random payload for each purchase; it is not kept here.
        String developerPayload = UUID.randomUUID().toString();
        Bundle buyIntentBundle = mService.getBuyIntent(3, appPackage, productId, "subs", developerPayload);

        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

        if (pendingIntent != null) {
            // The result comes back through the activity's onActivityResult with REQUEST_CODE,
            // which must be forwarded here.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_CODE, new Intent(), 0, 0, 0);
        } else {
            paymentListener.paymentFailed();
        }
    }

    public ArrayList<PurchaseData> getPurchases() throws RemoteException {
        // A null continuation token asks for the first page of owned subscriptions.
        Bundle ownedItems = mService.getPurchases(3, appPackage, "subs", null);
        ArrayList<String> subscriptions = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

        ArrayList<PurchaseData> purchases = new ArrayList<>();
        if (subscriptions != null) {
            for (String item : subscriptions) {
                Gson gson = new Gson();
                purchases.add(gson.fromJson(item, PurchaseData.class));
            }

            // Sorted by PurchaseData.compareTo, so auto-renewing purchases come first.
            Collections.sort(purchases);
        }

        return purchases;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && paymentListener != null) {
            try {
                ArrayList<PurchaseData> purchases = getPurchases();

                // Success needs RESULT_OK and at least one owned subscription. RESULT_OK with an
                // empty list falls through to paymentFailed. The one reported is the first after
                // sorting, which need not be the product just bought.
                if (resultCode == Activity.RESULT_OK && !purchases.isEmpty()) {
                    paymentListener.paymentSuccessful(purchases.get(0));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    paymentListener.paymentCanceled();
                } else {
                    paymentListener.paymentFailed();
                }
            } catch (Exception e) {
                // A RemoteException or parse error while reading purchases also counts as a failed
                // payment.
                paymentListener.paymentFailed();
            }
        }
    }
}
