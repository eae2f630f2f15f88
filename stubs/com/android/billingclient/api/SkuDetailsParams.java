// Stand-in for the Google Play Billing library 1.x.
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    List<String> mSkus;

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private final SkuDetailsParams mParams = new SkuDetailsParams();

        public Builder setSkusList(List<String> skus) {
            mParams.mSkus = skus;
            return this;
        }

        /**
         * Ignores the type, which the real builder stores.
         */
        public Builder setType(String type) { return this; }
        public SkuDetailsParams build() { return mParams; }
    }
}
