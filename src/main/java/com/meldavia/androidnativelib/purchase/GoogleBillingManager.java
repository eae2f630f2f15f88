/*
 * Wraps a Play Billing client for one Activity and relays every result to a single
 * BillingUpdatesListener. init must be called first: it builds the client, registers this object
 * as the purchase listener and starts the connection. Every other method dereferences
 * mBillingClient, so calling one before init throws NullPointerException. Purchase flows report
 * back through onPurchasesUpdated and consumes through onConsumeFinished, product queries go to
 * the caller's own listener, and queryPurchases answers synchronously. destroy ends the connection
 * but keeps the client object.
 */
package com.meldavia.androidnativelib.purchase;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

public class GoogleBillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "GoogleBillingManager";

    private BillingClient mBillingClient;
    private Activity mActivity;
    private BillingUpdatesListener mBillingUpdatesListener;

    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();
        void onConsumeFinished(String token, int result);
        void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
        void onQueryPurchases(int responseCode, List<Purchase> purchases);
    }

    public GoogleBillingManager(Activity activity, BillingUpdatesListener updatesListener){
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
    }

    public void init(){
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).build();
        mBillingClient.startConnection(responseCode -> {
            Log.d(TAG, "Setup finished. Response code: " + responseCode);
            // Only an OK setup reaches the listener; any other code is just logged, so the
            // listener cannot tell a failed connection from one that has not finished.
            if (responseCode == BillingClient.BillingResponse.OK) {
                mBillingUpdatesListener.onBillingClientSetupFinished();
            }
        });
    }

    public void querySkuDetailsAsync(String itemType, List<String> skuList, SkuDetailsResponseListener listener){
        mBillingClient.querySkuDetailsAsync(
                SkuDetailsParams.newBuilder().setSkusList(skuList).setType(itemType).build(), listener);
    }

    public void initiatePurchaseFlow(String skuId, String billingType){
        Log.d(TAG, "Launching purchase flow for " + skuId);
        mBillingClient.launchBillingFlow(mActivity,
                BillingFlowParams.newBuilder().setSku(skuId).setType(billingType).build());
    }

    public void consumeAsync(String purchaseToken){
        // The client hands back (code, token) but the listener takes (token, code), hence the
        // swapped order.
        mBillingClient.consumeAsync(purchaseToken,
                (responseCode, token) -> mBillingUpdatesListener.onConsumeFinished(token, responseCode));
    }

    public boolean isReadyToMakePurchase(){
        return mBillingClient.isReady();
    }

    public void queryPurchases(){
        // Only in-app items are queried, never subscriptions, and the result reaches the listener
        // before this method returns.
        Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        mBillingUpdatesListener.onQueryPurchases(result.getResponseCode(), result.getPurchasesList());
    }

    public void destroy(){
        mBillingClient.endConnection();
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // Forwarded unchanged; purchases may be null on non-OK codes, as the stub client shows.
        mBillingUpdatesListener.onPurchasesUpdated(responseCode, purchases);
    }
}
