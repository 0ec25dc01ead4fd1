// Stand-in for Google Play's purchase screen, started through the BUY_INTENT of
// BillingServiceStandIn. It says the purchase was not completed and returns RESULT_CANCELED (no
// money changes hands here). Only when a test has set BillingServiceStandIn.paidForTests does it
// complete the purchase: RESULT_OK with INAPP_PURCHASE_DATA, which getPurchases then lists.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * onCreate sets the result at once and shows only a message with an OK button that finishes. In
 * test mode the purchase JSON is kept in the intent and the saved state, so a recreated activity
 * returns the same purchase without adding it twice.
 */
public class BuyActivityStandIn extends Activity {

    static final String EXTRA_PACKAGE = "packageName";
    static final String EXTRA_SKU = "sku";
    static final String EXTRA_PAYLOAD = "developerPayload";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String message;
        if (BillingServiceStandIn.paidForTests) {
            String purchase = savedInstanceState != null ? savedInstanceState.getString("purchase")
                    : purchaseJson(getIntent());
            if (savedInstanceState == null) {
                BillingServiceStandIn.addPurchase(purchase);
            }
            getIntent().putExtra("purchase", purchase);
            setResult(RESULT_OK, new Intent()
                    .putExtra("RESPONSE_CODE", BillingServiceStandIn.RESULT_OK)
                    .putExtra("INAPP_PURCHASE_DATA", purchase)
                    .putExtra("INAPP_DATA_SIGNATURE", ""));
            message = "Purchase completed (billing stand-in, test mode)";
        } else {
            setResult(RESULT_CANCELED, new Intent()
                    .putExtra("RESPONSE_CODE", BillingServiceStandIn.RESULT_USER_CANCELED));
            message = "Purchase not completed (billing stand-in)";
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        TextView text = new TextView(this);
        text.setText(message);
        text.setGravity(Gravity.CENTER);
        layout.addView(text);
        Button ok = new Button(this);
        ok.setText("OK");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout.addView(ok);
        setContentView(layout);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("purchase", getIntent().getStringExtra("purchase"));
    }

    private static String purchaseJson(Intent request) {
        try {
            return new JSONObject()
                    .put("orderId", "GPA.STAND-IN-" + UUID.randomUUID())
                    .put("packageName", request.getStringExtra(EXTRA_PACKAGE))
                    .put("productId", request.getStringExtra(EXTRA_SKU))
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("developerPayload", request.getStringExtra(EXTRA_PAYLOAD))
                    .put("purchaseToken", "stand-in-token-" + UUID.randomUUID())
                    .put("autoRenewing", true)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
