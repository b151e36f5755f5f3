// Stand-in for Google Play Billing (SkuDetails-era API): no Play Store here, so the user has
// bought nothing: setup succeeds, queries find no purchases and no product details, and a
// billing flow ends unpurchased (USER_CANCELED). Only a test may put purchases or product
// details into the static store of BillingClient (addPurchaseForTest / addSkuDetailsForTest).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/** Which product ids of which type to look up. */
public final class SkuDetailsParams {

    final List<String> skus;
    final String skuType;

    private SkuDetailsParams(List<String> skus, String skuType) {
        this.skus = skus;
        this.skuType = skuType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<String> skus;
        private String skuType;

        private Builder() {}

        public Builder setSkusList(List<String> skusList) {
            skus = new ArrayList<>(skusList);
            return this;
        }

        /** A BillingClient.SkuType value. */
        public Builder setType(String type) {
            skuType = type;
            return this;
        }

        public SkuDetailsParams build() {
            if (skus == null || skuType == null) {
                throw new IllegalArgumentException("the SKU list and type must be set");
            }
            return new SkuDetailsParams(skus, skuType);
        }
    }
}
