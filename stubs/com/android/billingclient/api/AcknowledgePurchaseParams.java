// Stand-in for Google Play Billing (SkuDetails-era API): no Play Store here, so the user has
// bought nothing: setup succeeds, queries find no purchases and no product details, and a
// billing flow ends unpurchased (USER_CANCELED). Only a test may put purchases or product
// details into the static store of BillingClient (addPurchaseForTest / addSkuDetailsForTest).
package com.android.billingclient.api;

/** Which purchase to acknowledge, by its token. */
public final class AcknowledgePurchaseParams {

    final String purchaseToken;

    private AcknowledgePurchaseParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String purchaseToken;

        private Builder() {}

        public Builder setPurchaseToken(String token) {
            purchaseToken = token;
            return this;
        }

        public AcknowledgePurchaseParams build() {
            if (purchaseToken == null) throw new IllegalArgumentException("purchase token must be set");
            return new AcknowledgePurchaseParams(purchaseToken);
        }
    }
}
