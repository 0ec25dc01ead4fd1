// Stand-in for the Google Play billing service (bound with the action
// com.android.vending.billing.InAppBillingService.BIND). It sells the app's two subscriptions,
// whose SKU ids it reads from the app's string resources monthly_id ($4.99 a month) and yearly_id
// ($49.99 a year). Nobody has purchases and every buy ends unpaid (BuyActivityStandIn), unless a
// test sets paidForTests: then buys complete and getPurchases lists them.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers getSkuDetails, getBuyIntent and getPurchases from fixed product details and a static
 * purchases list that BuyActivityStandIn fills, so purchases last only while the process lives,
 * unlike Play, which keeps them on its servers.
 */
public class BillingServiceStandIn extends Service {

    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_BILLING_UNAVAILABLE = 3;
    static final int RESULT_ITEM_UNAVAILABLE = 4;
    static final int RESULT_DEVELOPER_ERROR = 5;
    static final int RESULT_ITEM_ALREADY_OWNED = 7;

    /** Set only by tests: buys then complete and are listed by getPurchases. */
    public static volatile boolean paidForTests;

    private static final List<String> purchases = new ArrayList<>();

    /** For tests: back to "no purchases, every buy unpaid". */
    public static void resetForTests() {
        paidForTests = false;
        synchronized (purchases) {
            purchases.clear();
        }
    }

    static void addPurchase(String purchaseJson) {
        synchronized (purchases) {
            purchases.add(purchaseJson);
        }
    }

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle reply = new Bundle();
            ArrayList<String> wanted = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
            if (apiVersion < 3) {
                reply.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
            } else if (wanted == null) {
                reply.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
            } else {
                ArrayList<String> details = new ArrayList<>();
                if ("subs".equals(type)) {
                    for (String sku : wanted) {
                        JSONObject json = skuDetails(sku);
                        if (json != null) {
                            details.add(json.toString());
                        }
                    }
                }
                reply.putInt("RESPONSE_CODE", RESULT_OK);
                reply.putStringArrayList("DETAILS_LIST", details);
            }
            return reply;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                   String developerPayload) {
            Bundle reply = new Bundle();
            if (apiVersion < 3) {
                reply.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
            } else if (!"subs".equals(type) || skuDetails(sku) == null) {
                reply.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
            } else if (owns(sku)) {
                reply.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
            } else {
                Intent buy = new Intent(BillingServiceStandIn.this, BuyActivityStandIn.class)
                        .putExtra(BuyActivityStandIn.EXTRA_PACKAGE, packageName)
                        .putExtra(BuyActivityStandIn.EXTRA_SKU, sku)
                        .putExtra(BuyActivityStandIn.EXTRA_PAYLOAD, developerPayload);
                PendingIntent pending = PendingIntent.getActivity(BillingServiceStandIn.this, 0, buy,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                reply.putInt("RESPONSE_CODE", RESULT_OK);
                reply.putParcelable("BUY_INTENT", pending);
            }
            return reply;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle reply = new Bundle();
            if (apiVersion < 3) {
                reply.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
                return reply;
            }
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> skus = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            if (paidForTests && "subs".equals(type)) {
                synchronized (purchases) {
                    for (String purchase : purchases) {
                        data.add(purchase);
                        skus.add(productIdOf(purchase));
                        // Each signature is an empty string here, whereas Play returns a signature
                        // of the purchase data made with the app's license key.
                        signatures.add("");
                    }
                }
            }
            reply.putInt("RESPONSE_CODE", RESULT_OK);
            reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return reply;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** The app's SKU id in the string resource of that name, or null when absent or empty. */
    private String appSku(String resourceName) {
        int id = getResources().getIdentifier(resourceName, "string", getPackageName());
        String sku = id == 0 ? null : getString(id);
        return sku == null || sku.isEmpty() ? null : sku;
    }

    /** Details of one of the two subscriptions this store sells, or null for any other SKU. */
    private JSONObject skuDetails(String sku) {
        if (sku == null) {
            return null;
        }
        boolean monthly = sku.equals(appSku("monthly_id"));
        boolean yearly = !monthly && sku.equals(appSku("yearly_id"));
        if (!monthly && !yearly) {
            return null;
        }
        try {
            return new JSONObject()
                    .put("productId", sku)
                    .put("type", "subs")
                    .put("price", monthly ? "$4.99" : "$49.99")
                    .put("price_amount_micros", monthly ? 4990000L : 49990000L)
                    .put("price_currency_code", "USD")
                    .put("subscriptionPeriod", monthly ? "P1M" : "P1Y")
                    .put("title", monthly ? "Monthly subscription" : "Yearly subscription")
                    .put("description", monthly ? "Full access, billed every month" : "Full access, billed every year");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean owns(String sku) {
        if (!paidForTests) {
            return false;
        }
        synchronized (purchases) {
            for (String purchase : purchases) {
                if (sku.equals(productIdOf(purchase))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String productIdOf(String purchaseJson) {
        try {
            return new JSONObject(purchaseJson).getString("productId");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
