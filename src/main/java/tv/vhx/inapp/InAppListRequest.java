/*
 * Fetches subscription details from the billing service on a background thread and reports parsed
 * Subscription objects to a listener. Duplicate SKU IDs are removed at construction, and run sends
 * the list with API version 3 and type "subs". A non-zero response code, or any exception thrown,
 * goes to onError. A single entry that fails to parse is only logged and dropped.
 */
package tv.vhx.inapp;

import android.os.Bundle;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONObject;

class InAppListRequest extends Thread {

    private final String appPackage;
    private final IInAppBillingService service;
    private final ArrayList<String> inappList;
    private final InAppListRequestListener handler;

    public InAppListRequest(String packageName, IInAppBillingService service, InAppListRequestListener handler, ArrayList<String> subscriptionsList) {
        this.appPackage = packageName;
        this.service = service;
        this.handler = handler;

        // Passing through a HashSet drops duplicate IDs but loses the input order.
        inappList = new ArrayList<>(new HashSet(subscriptionsList));
    }

    @Override
    public void run() {
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", inappList);

        try {
            Bundle sku = service.getSkuDetails(3, appPackage, "subs", querySkus);
            Log.w(getClass().getName(), "sku: " + sku.toString());

            int response = sku.getInt("RESPONSE_CODE");
            // 0 is the billing API's OK response code.
            if (response == 0) {
                ArrayList<String> responseList = sku.getStringArrayList("DETAILS_LIST");
                ArrayList<Subscription> items = new ArrayList<>();
                for (String thisResponse : responseList) {
                    try {
                        items.add(new Subscription(new JSONObject(thisResponse)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Called even when every entry failed to parse, with an empty list. It runs on
                // this worker thread, not the main thread.
                handler.onComplete(items);

            } else {
                handler.onError(new Exception("RESPONSE == " + response));
            }

        } catch (Exception e) {
            handler.onError(e);
            e.printStackTrace();
        }
    }
}
