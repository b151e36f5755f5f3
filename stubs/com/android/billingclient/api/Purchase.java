// Stand-in for Google Play Billing (SkuDetails-era API): no Play Store here, so the user has
// bought nothing: setup succeeds, queries find no purchases and no product details, and a
// billing flow ends unpurchased (USER_CANCELED). Only a test may put purchases or product
// details into the static store of BillingClient (addPurchaseForTest / addSkuDetailsForTest).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/** A purchase of one subscription; made only by tests, for BillingClient.addPurchaseForTest. */
public final class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {}
    }

    private final String sku;
    private final long purchaseTime;
    private final int purchaseState;
    private final boolean acknowledged;

    /**
     * @param purchaseTime  milliseconds since the epoch
     * @param purchaseState a Purchase.PurchaseState value
     */
    public Purchase(String sku, long purchaseTime, int purchaseState, boolean acknowledged) {
        // The real class is made from the purchase JSON and its signature; this one takes the
        // fields directly.
        this.sku = sku;
        this.purchaseTime = purchaseTime;
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    /** The one product id bought. */
    public List<String> getSkus() {
        List<String> skus = new ArrayList<>();
        skus.add(sku);
        return skus;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    /** "token:" + sku + ":" + purchaseTime. */
    public String getPurchaseToken() {
        // Built here from the sku and the time; the real token is read from the purchase JSON.
        return "token:" + sku + ":" + purchaseTime;
    }

    Purchase acknowledgedCopy() {
        return new Purchase(sku, purchaseTime, purchaseState, true);
    }

    @Override
    public String toString() {
        return "Purchase(" + sku + ", " + purchaseTime + ", state " + purchaseState
                + (acknowledged ? ", acknowledged)" : ")");
    }
}
