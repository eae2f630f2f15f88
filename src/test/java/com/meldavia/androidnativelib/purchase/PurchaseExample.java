/*
 * Robolectric test that walks PurchaseManager through a whole session against the stub billing
 * client and prints each callback instead of asserting. It loads two products into the stub's
 * static catalog and requests the ids named in the system property products. It prints the found
 * and failed ids and the details of each found product, then tries to buy the first found product.
 * Finally it queries purchases and consumes every token that both result callbacks collected.
 */
package com.meldavia.androidnativelib.purchase;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PurchaseExample implements PurchaseManager.CallbackHandler {
    /**
     * Holds tokens from both the update and query callbacks; the set drops a token seen twice and
     * keeps first-seen order, so each one is consumed once.
     */
    private final Set<String> mTokens = new LinkedHashSet<>();

    public void onQueryProductsComplete() { System.out.println("onQueryProductsComplete"); }
    public void onInitializeComplete() { System.out.println("onInitializeComplete"); }
    public void onConsumeComplete(String purchaseToken) { System.out.println("onConsumeComplete " + purchaseToken); }
    public void onPurchasesUpdated(PurchaseManager.PurchasesUpdatedResult result) { print("onPurchasesUpdated", result); }
    public void onQueryPurchases(PurchaseManager.PurchasesUpdatedResult result) { print("onQueryPurchases", result); }

    private void print(String name, PurchaseManager.PurchasesUpdatedResult result) {
        System.out.println(name + ": result " + result.resultCode + ", purchases " + result.purchaseArray.length);
        for (PurchaseManager.SimplePurchase p : result.purchaseArray) {
            System.out.println("  " + p.SKU + " order " + p.OrderID + " token " + p.PurchaseToken);
            mTokens.add(p.PurchaseToken);
        }
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        // price_amount_micros is the price times one million: $1.99 gives 1990000.
        BillingClient.catalog.add(new SkuDetails("{productId:gems,title:Gems,description:Shiny,"
                + "price:'$1.99',price_amount_micros:1990000,price_currency_code:USD}"));
        BillingClient.catalog.add(new SkuDetails("{productId:crown,title:Crown,description:Royal,"
                + "price:'$4.99',price_amount_micros:4990000,price_currency_code:USD}"));
        PurchaseManager manager = new PurchaseManager(Robolectric.buildActivity(Activity.class).setup().get(), this);
        manager.init();
        manager.canStartPaymentTransaction();
        // The default list includes dragon_egg, which is not in the catalog, so it should be
        // reported as failed, as gold is in PurchaseManagerTest.
        manager.requestProducts(Arrays.asList(System.getProperty("products", "gems,crown,dragon_egg").split(",")));
        String[] found = manager.getFoundProducts();
        System.out.println("found " + Arrays.toString(found) + ", failed " + Arrays.toString(manager.getFailedProducts()));
        for (String id : found) {
            PurchaseManager.SimpleProduct p = manager.getProductInformation(id);
            System.out.println(String.join(" | ", id, p.Title, p.Description, p.Price, p.PriceAmountMicros + " micros", p.CurrencyCode));
        }
        if (found.length > 0) manager.startIAPPurchase(found[0]);
        manager.queryPurchases();
        // The consume callbacks only print, so the set is not modified while it is being iterated.
        for (String token : mTokens) manager.consumeIAPPurchase(token);
        manager.onCleanup();
    }
}
