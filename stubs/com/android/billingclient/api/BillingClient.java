// Stand-in for the Google Play Billing library 1.x.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public @interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    public static final List<SkuDetails> catalog = new ArrayList<>();
    public static final List<Purchase> owned = new ArrayList<>();
    public static boolean paid;

    private PurchasesUpdatedListener mListener;
    private boolean mReady;

    public static Builder newBuilder(Context context) { return new Builder(); }

    /**
     * Always succeeds at once, whereas the real client binds to the Play service and answers
     * later.
     */
    public void startConnection(BillingClientStateListener listener) {
        mReady = true;
        listener.onBillingSetupFinished(BillingResponse.OK);
    }

    public boolean isReady() { return mReady; }
    public void endConnection() { mReady = false; }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        listener.onSkuDetailsResponse(BillingResponse.OK,
                catalog.stream().filter(d -> params.mSkus.contains(d.getSku())).toList());
    }

    /**
     * Decided by the static paid flag and reported to the listener before returning, whereas the
     * real client reports after the user acts on the purchase screen.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        int code = catalog.stream().noneMatch(d -> d.getSku().equals(params.mSku)) ? BillingResponse.ITEM_UNAVAILABLE
                : !paid ? BillingResponse.USER_CANCELED
                : owned.stream().anyMatch(p -> p.getSku().equals(params.mSku)) ? BillingResponse.ITEM_ALREADY_OWNED
                : BillingResponse.OK;
        List<Purchase> purchases = code == BillingResponse.OK ? List.of(new Purchase(params.mSku)) : null;
        if (purchases != null) owned.addAll(purchases);
        mListener.onPurchasesUpdated(code, purchases);
        return code;
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener listener) {
        boolean consumed = owned.removeIf(p -> p.getPurchaseToken().equals(purchaseToken));
        listener.onConsumeResponse(consumed ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED, purchaseToken);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<>(owned));
    }

    public static final class Builder {
        private final BillingClient mClient = new BillingClient();

        public Builder setListener(PurchasesUpdatedListener listener) {
            mClient.mListener = listener;
            return this;
        }

        public BillingClient build() { return mClient; }
    }
}
