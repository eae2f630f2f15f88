/*
 * Wraps an in-app billing manager and reports its results to a CallbackHandler. init creates the
 * GoogleBillingManager with this object as its listener, so setup, purchase, consumption and
 * purchase-query events come back here. Each event is turned into plain result objects and passed
 * on to the handler. requestProducts records the expected product ids and clears the found and
 * failed lists before the asynchronous query, and onSkuDetailsResponse fills those lists and
 * caches the details that getProductInformation searches. The request, purchase, consume and query
 * methods use the billing manager without a null check, so init must run first; onCleanup releases
 * it.
 */
package com.meldavia.androidnativelib.purchase;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PurchaseManager implements
        GoogleBillingManager.BillingUpdatesListener,
        SkuDetailsResponseListener {
    private static final String TAG = "PurchaseManager";

    /**
     * Found and failed lists stay null until requestProducts runs, and getFoundProducts and
     * getFailedProducts dereference them.
     */
    private List<String> mFoundSKUs;
    private List<String> mFailedSKUs;
    private List<String> mExpectedSKUs;
    /**
     * Holds the last non-null details list from the store; it stays null until the first such
     * response arrives.
     */
    private List<SkuDetails> mSKUDetailsList;

    private GoogleBillingManager mBillingManager;
    private Activity mActivity;
    private CallbackHandler mCallbackHandler;

    public PurchaseManager(Activity activity, CallbackHandler callbackHandler){
        Log.d(TAG, "Initializing PurchaseManager");
        mCallbackHandler = callbackHandler;
        mActivity = activity;
    }

    public void init(){
        mBillingManager = new GoogleBillingManager(mActivity, this);
        mBillingManager.init();
    }

    public void requestProducts(List<String> productIdList){
        Log.d(TAG, "Querying IAP SKUs");
        // Copied so that later changes to the caller's list cannot alter the set compared against
        // in onSkuDetailsResponse.
        mExpectedSKUs = new ArrayList<>(productIdList);
        mFoundSKUs = new ArrayList<>();
        mFailedSKUs = new ArrayList<>();
        mBillingManager.querySkuDetailsAsync(SkuType.INAPP, productIdList, this);
    }

    public void startIAPPurchase(String productId){
        Log.d(TAG, "startIAPPurchase.");
        mBillingManager.initiatePurchaseFlow(productId, SkuType.INAPP);
    }

    public void consumeIAPPurchase(String purchaseToken){
        Log.d(TAG, "consumeIAPPurchase.");
        mBillingManager.consumeAsync(purchaseToken);
    }


    @Override
    public void onSkuDetailsResponse( int responseCode, List<SkuDetails> skuDetailsList) {
        // On a null list the handler is not notified, and the found and failed lists keep the
        // empty state set by requestProducts.
        if( skuDetailsList == null ) {
            Log.d(TAG,"onSkuDetailsResponse.  Code: " + responseCode + " skuDetailsList is null");
            return;
        }
        Log.d(TAG,"onSkuDetailsResponse.  Code: " + responseCode + " SKUCount: " + skuDetailsList.size());
        // Replaces rather than merges, so only the latest query's products can be looked up.
        mSKUDetailsList = skuDetailsList;
        for (SkuDetails skuDetails : skuDetailsList) {
            mFoundSKUs.add(skuDetails.getSku());
        }
        // Expected SKUs that the store did not return
        List<String> delta = new ArrayList<>();
        // Example: expected [a, b, c] with the store returning a and c gives found [a, c] and
        // failed [b].
        for( String s : mExpectedSKUs){
            if( !mFoundSKUs.contains(s) ){
                delta.add(s);
            }
        }
        mFailedSKUs = delta;

        mCallbackHandler.onQueryProductsComplete();
    }


    @Override
    public void onBillingClientSetupFinished() {
        Log.d(TAG, "onBillingClientSetupFinished.");
        mCallbackHandler.onInitializeComplete();
    }

    @Override
    public void onConsumeFinished(String token, int result) {
        Log.d(TAG, "Consumption finished. Purchase token: " + token + ", result: " + result);
        // Both branches pass the token to onConsumeComplete in the same way, so the result code
        // only changes what is logged.
        if (result == BillingResponse.OK) {
            Log.d(TAG, "Consumption successful.");
            mCallbackHandler.onConsumeComplete(token);
        }
        else {
            Log.d(TAG, "Consumption failed.");
            mCallbackHandler.onConsumeComplete(token);
        }
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        Log.i(TAG, "onPurchasesUpdated()");
        // A null purchase list becomes an empty array inside PurchasesUpdatedResult.
        PurchasesUpdatedResult result = new PurchasesUpdatedResult(responseCode, purchases);
        mCallbackHandler.onPurchasesUpdated(result);
    }

    public SimpleProduct getProductInformation(String productId){
        // Returns null both before any details have arrived and for an id the store did not
        // return.
        if( null == mSKUDetailsList ) {
            Log.d(TAG, "Did NOT find productID (provider catalog hasn't loaded yet): " + productId);
            return null;
        }

        for( SkuDetails skuDetails : mSKUDetailsList){
            if( skuDetails.getSku().equals(productId) ){
                Log.d(TAG, "Found product: " + skuDetails.getTitle() );
                return new SimpleProduct(skuDetails);
            }
        }
        Log.d(TAG, "Did NOT find productID: " + productId );
        return null;
    }

    public boolean canStartPaymentTransaction(){
        // False before init and after onCleanup, when the manager field is null.
        boolean ready = null != mBillingManager && mBillingManager.isReadyToMakePurchase();
        Log.d(TAG, "canStartPaymentTransaction: " + ready );
        return ready;
    }

    public String[] getFoundProducts(){
        Log.d(TAG, "Found products: " + mFoundSKUs.size() );
        // toArray yields an Object array; copyOf with String[].class builds a String array of the
        // same length, which works because every entry is a SKU string.
        return Arrays.copyOf(mFoundSKUs.toArray(), mFoundSKUs.size(),String[].class);
    }

    public String[] getFailedProducts(){
        Log.d(TAG, "Failed products: " + mFailedSKUs.size() );
        return Arrays.copyOf(mFailedSKUs.toArray(), mFailedSKUs.size(),String[].class);
    }


    public void queryPurchases(){
        mBillingManager.queryPurchases();
    }

    @Override
    public void onQueryPurchases(int responseCode, List<Purchase> purchases){
        PurchasesUpdatedResult result = new PurchasesUpdatedResult(responseCode, purchases);
        mCallbackHandler.onQueryPurchases(result);
    }

    public void onPause(){

    }
    /**
     * Nulling the field makes a second call skip destroy.
     */
    public void onCleanup(){
        if (mBillingManager != null) {
            mBillingManager.destroy();
            mBillingManager = null;
        }
        mCallbackHandler = null;
    }


    /**
     * Built from either an array or a list of purchases; in both cases a null input gives an empty
     * array, so purchaseArray is never null.
     */
    public class PurchasesUpdatedResult {
        public int resultCode;
        public SimplePurchase[]  purchaseArray;

        public PurchasesUpdatedResult( int _resultCode, Purchase[] _purchaseArray){
            resultCode = _resultCode;

            if( null != _purchaseArray ){
                purchaseArray = new SimplePurchase[_purchaseArray.length];
                for(int i = 0; i < _purchaseArray.length; i++){
                    purchaseArray[i] = new SimplePurchase(_purchaseArray[i]);
                }
            }
            else{
                purchaseArray = new SimplePurchase[0];
            }
        }

        public PurchasesUpdatedResult( int _resultCode, List<Purchase> _purchaseList){
            resultCode = _resultCode;

            if( null != _purchaseList ){
                purchaseArray = new SimplePurchase[_purchaseList.size()];
                for(int i = 0; i < _purchaseList.size(); i++){
                    purchaseArray[i] = new SimplePurchase(_purchaseList.get(i));
                }
            }
            else{
                purchaseArray = new SimplePurchase[0];
            }
        }
    }

    /**
     * Copies the SKU, order id and purchase token out of the library's Purchase; the token is what
     * consumeIAPPurchase expects.
     */
    public class SimplePurchase {
        public String SKU;
        public String OrderID;
        public String PurchaseToken;

        public SimplePurchase( Purchase p){
            SKU = p.getSku();
            OrderID = p.getOrderId();
            PurchaseToken = p.getPurchaseToken();
        }
    }

    public class SimpleProduct{
        public String Title;
        public String Description;
        public String Price;
        public String ProductId;
        /**
         * Price in millionths of the currency unit as reported by the billing library, so 1990000
         * means 1.99 in CurrencyCode.
         */
        public long PriceAmountMicros;
        public String CurrencyCode;

        public SimpleProduct(SkuDetails details){
            Title = details.getTitle();
            Description = details.getDescription();
            Price = details.getPrice();
            ProductId = details.getSku();
            PriceAmountMicros = details.getPriceAmountMicros();
            CurrencyCode = details.getPriceCurrencyCode();
        }
    }

    /**
     * Receives each result this class forwards; every call happens from one of the listener
     * callbacks above.
     */
    public interface CallbackHandler {
        void onQueryProductsComplete();
        void onInitializeComplete();
        void onConsumeComplete( String purchaseToken );
        void onPurchasesUpdated(PurchasesUpdatedResult result);
        void onQueryPurchases(PurchasesUpdatedResult result);
    }

}
