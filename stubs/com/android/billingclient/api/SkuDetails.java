// Stand-in for Google Play Billing (SkuDetails-era API): no Play Store here, so the user has
// bought nothing: setup succeeds, queries find no purchases and no product details, and a
// billing flow ends unpurchased (USER_CANCELED). Only a test may put purchases or product
// details into the static store of BillingClient (addPurchaseForTest / addSkuDetailsForTest).
package com.android.billingclient.api;

/** Store details of one subscription; made only by tests, for BillingClient.addSkuDetailsForTest. */
public final class SkuDetails {

    private final String sku;
    private final String price;
    private final String priceCurrencyCode;
    private final long priceAmountMicros;

    /**
     * @param price             the formatted price shown to the user, e.g. "€9.99"
     * @param priceCurrencyCode ISO 4217 code, e.g. "EUR"
     * @param priceAmountMicros the price in millionths of the currency unit, e.g. 9990000
     */
    public SkuDetails(String sku, String price, String priceCurrencyCode, long priceAmountMicros) {
        // The real SkuDetails is built from the Play Store's JSON string and reads these fields
        // out of it; this stub takes the four values directly and checks nothing.
        this.sku = sku;
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
        this.priceAmountMicros = priceAmountMicros;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    @Override
    public String toString() {
        return "SkuDetails(" + sku + ", " + price + ")";
    }
}
