/*
 * A purchase record that Gson parses from the billing service's purchase JSON, with fields mapped
 * by SerializedName. Its ordering decides which purchase SubscriptionHandler reports first after a
 * purchase flow.
 */
package tv.vhx.inapp;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public class PurchaseData implements Comparable<PurchaseData> {

    @SerializedName("packageName")
    public String packageName;
    @SerializedName("productId")
    public String productId;
    @SerializedName("purchaseToken")
    public String purchaseToken;
    @SerializedName("developerPayload")
    public String developerPayload;
    @SerializedName("autoRenewing")
    public boolean autoRenewing;
    @SerializedName("purchaseTime")
    private long purchaseTime;
    @SerializedName("purchaseState")
    private int purchaseState;

    @Override
    public String toString() {
        return String.format(Locale.US, "Id : %s\nPurchase time: %d\nAuto-renew: %s\nPurchaseState: %d",
                productId,
                purchaseTime,
                String.valueOf(autoRenewing),
                purchaseState);
    }

    @Override
    public int compareTo(PurchaseData another) {
        // Example: a non-renewing purchase at time 100 compared with one at 200 returns 1, so it
        // sorts after. Any auto-renewing purchase returns -1 and sorts ahead.
        if (!autoRenewing && purchaseTime <= another.purchaseTime) {
            return 1;
        } else {
            return -1;
        }
    }
}
