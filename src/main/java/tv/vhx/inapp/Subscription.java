package tv.vhx.inapp;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * One Play SKU of type "subs", read from a SKU details JSON entry.
 */
public class Subscription {

    private final String id;
    private final String price;
    private final String currencyCode;

    public Subscription(JSONObject json) throws JSONException {
        id = json.getString("productId");
        price = String.format(Locale.US, "%.2f", json.getLong("price_amount_micros") / 1000000d);
        currencyCode = json.getString("price_currency_code");
    }

    public String getId() {
        return id;
    }

    /**
     * @return the price without currency, e.g. "4.99"
     */
    public String getPrice() {
        return price;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }
}
