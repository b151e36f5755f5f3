// Stand-in for Google Play Billing (SkuDetails-era API): no Play Store here, so the user has
// bought nothing: setup succeeds, queries find no purchases and no product details, and a
// billing flow ends unpurchased (USER_CANCELED). Only a test may put purchases or product
// details into the static store of BillingClient (addPurchaseForTest / addSkuDetailsForTest).
package com.android.billingclient.api;

/** The outcome of a billing call: a BillingClient.BillingResponseCode and a debug message. */
public final class BillingResult {

    private final int responseCode;
    private final String debugMessage;

    public BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage != null ? debugMessage : "";
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }

    @Override
    public String toString() {
        return "BillingResult(" + responseCode + ", " + debugMessage + ")";
    }
}
