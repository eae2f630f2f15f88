// Stand-in for the Google Play Billing library 1.x.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses SKU JSON in the constructor; each getter reads one field, giving empty or zero when it is
 * absent.
 */
public class SkuDetails {
    private final JSONObject mJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException { mJson = new JSONObject(jsonSkuDetails); }
    public String getSku() { return mJson.optString("productId"); }
    public String getTitle() { return mJson.optString("title"); }
    public String getDescription() { return mJson.optString("description"); }
    public String getPrice() { return mJson.optString("price"); }
    public long getPriceAmountMicros() { return mJson.optLong("price_amount_micros"); }
    public String getPriceCurrencyCode() { return mJson.optString("price_currency_code"); }
}
