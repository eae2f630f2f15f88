// Stand-in for the Google Play Billing library 1.x.
package com.android.billingclient.api;

public class BillingFlowParams {
    String mSku;

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private final BillingFlowParams mParams = new BillingFlowParams();

        public Builder setSku(String sku) {
            mParams.mSku = sku;
            return this;
        }

        /**
         * Ignores the type, which the real builder stores.
         */
        public Builder setType(String type) { return this; }
        public BillingFlowParams build() { return mParams; }
    }
}
