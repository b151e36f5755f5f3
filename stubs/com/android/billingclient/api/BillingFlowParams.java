// Stand-in for Google Play Billing (SkuDetails-era API): no Play Store here, so the user has
// bought nothing: setup succeeds, queries find no purchases and no product details, and a
// billing flow ends unpurchased (USER_CANCELED). Only a test may put purchases or product
// details into the static store of BillingClient (addPurchaseForTest / addSkuDetailsForTest).
package com.android.billingclient.api;

/** What a billing flow is to sell. */
public final class BillingFlowParams {

    final SkuDetails skuDetails;

    private BillingFlowParams(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private SkuDetails skuDetails;

        private Builder() {}

        public Builder setSkuDetails(SkuDetails details) {
            skuDetails = details;
            return this;
        }

        public BillingFlowParams build() {
            if (skuDetails == null) throw new IllegalArgumentException("SkuDetails must be set");
            return new BillingFlowParams(skuDetails);
        }
    }
}
