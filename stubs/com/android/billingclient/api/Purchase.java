// Stand-in for the Google Play Billing library 1.x.
package com.android.billingclient.api;

import java.util.List;
import java.util.UUID;

public class Purchase {
    private final String mSku;
    /**
     * Order id and token are random UUIDs here, not values read from Play's purchase data.
     */
    private final String mOrderId = UUID.randomUUID().toString();
    private final String mPurchaseToken = UUID.randomUUID().toString();

    Purchase(String sku) { mSku = sku; }
    public String getSku() { return mSku; }
    public String getOrderId() { return mOrderId; }
    public String getPurchaseToken() { return mPurchaseToken; }

    public static class PurchasesResult {
        private final int mResponseCode;
        private final List<Purchase> mPurchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            mResponseCode = responseCode;
            mPurchasesList = purchasesList;
        }

        public int getResponseCode() { return mResponseCode; }
        public List<Purchase> getPurchasesList() { return mPurchasesList; }
    }
}
