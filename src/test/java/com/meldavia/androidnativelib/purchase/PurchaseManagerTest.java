/*
 * Robolectric unit tests that drive PurchaseManager over the stub billing client. They check
 * connection state, the found/failed split of product ids, product details, and the buy, list and
 * consume cycle. The test class is its own callback handler: plain events are appended to mCalls
 * in arrival order, and the latest purchase result is kept in mResult. setUp resets the stub's
 * static catalog, owned list and paid flag, adds the one product gems and initializes a fresh
 * manager. Every test therefore starts with mCalls holding just "initialized", and later events
 * land from index 1.
 */
package com.meldavia.androidnativelib.purchase;

import static org.junit.Assert.*;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.SkuDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PurchaseManagerTest implements PurchaseManager.CallbackHandler {
    private final List<String> mCalls = new ArrayList<>();
    private PurchaseManager.PurchasesUpdatedResult mResult;
    private PurchaseManager mManager;

    public void onQueryProductsComplete() { mCalls.add("products"); }
    public void onInitializeComplete() { mCalls.add("initialized"); }
    public void onConsumeComplete(String purchaseToken) { mCalls.add("consumed " + purchaseToken); }
    public void onPurchasesUpdated(PurchaseManager.PurchasesUpdatedResult result) { mResult = result; }
    /**
     * Update and query results share one field, so an assertion sees only the most recent of
     * either.
     */
    public void onQueryPurchases(PurchaseManager.PurchasesUpdatedResult result) { mResult = result; }

    @Before
    public void setUp() throws Exception {
        // The stub keeps these as statics, which outlive a single test, so they must be reset
        // here.
        BillingClient.catalog.clear();
        BillingClient.owned.clear();
        BillingClient.paid = false;
        BillingClient.catalog.add(new SkuDetails("{productId:gems,title:Gems,description:Bag,"
                + "price:'$1.99',price_amount_micros:1990000,price_currency_code:USD}"));
        mManager = new PurchaseManager(Robolectric.buildActivity(Activity.class).setup().get(), this);
        mManager.init();
    }

    @Test
    public void connectsAndCleansUp() {
        // A second manager that is never initialized reports not ready, and because it is
        // uninitialized it adds nothing to mCalls.
        assertFalse(new PurchaseManager(null, this).canStartPaymentTransaction());
        assertEquals(List.of("initialized"), mCalls);
        assertTrue(mManager.canStartPaymentTransaction());
        mManager.onCleanup();
        assertFalse(mManager.canStartPaymentTransaction());
    }

    @Test
    public void loadsCatalogAndSplitsIds() {
        mManager.requestProducts(List.of("gems", "gold"));
        assertEquals("products", mCalls.get(1));
        assertArrayEquals(new String[] {"gems"}, mManager.getFoundProducts());
        assertArrayEquals(new String[] {"gold"}, mManager.getFailedProducts());
    }

    @Test
    public void givesProductDetailsOnceLoaded() {
        assertNull(mManager.getProductInformation("gems"));
        mManager.requestProducts(List.of("gems"));
        PurchaseManager.SimpleProduct p = mManager.getProductInformation("gems");
        assertEquals("Gems Bag $1.99 gems 1990000 USD", String.join(" ", p.Title, p.Description, p.Price,
                p.ProductId, "" + p.PriceAmountMicros, p.CurrencyCode));
        assertNull(mManager.getProductInformation("gold"));
    }

    @Test
    public void unpaidPurchaseIsCancelled() {
        // paid is false, so the stub answers USER_CANCELED with a null list, which the manager is
        // expected to turn into an empty array.
        mManager.startIAPPurchase("gems");
        assertEquals(BillingResponse.USER_CANCELED, mResult.resultCode);
        assertEquals(0, mResult.purchaseArray.length);
    }

    @Test
    public void paidPurchaseIsListedThenConsumedOnce() {
        BillingClient.paid = true;
        mManager.startIAPPurchase("gems");
        assertEquals(BillingResponse.OK, mResult.resultCode);
        PurchaseManager.SimplePurchase bought = mResult.purchaseArray[0];
        assertEquals("gems", bought.SKU);
        mManager.queryPurchases();
        PurchaseManager.SimplePurchase listed = mResult.purchaseArray[0];
        assertEquals(bought.OrderID + bought.PurchaseToken, listed.OrderID + listed.PurchaseToken);
        mManager.consumeIAPPurchase(bought.PurchaseToken);
        assertEquals("consumed " + bought.PurchaseToken, mCalls.get(1));
        mManager.queryPurchases();
        assertEquals(0, mResult.purchaseArray.length);
        // The stub now answers ITEM_NOT_OWNED, yet the handler is still expected to get a consumed
        // callback for the token.
        mManager.consumeIAPPurchase(bought.PurchaseToken);
        assertEquals("consumed " + bought.PurchaseToken, mCalls.get(2));
    }
}
