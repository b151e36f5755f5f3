// Stand-in for Google Play Billing (SkuDetails-era API): no Play Store here, so the user has
// bought nothing: setup succeeds, queries find no purchases and no product details, and a
// billing flow ends unpurchased (USER_CANCELED). Only a test may put purchases or product
// details into the static store of BillingClient (addPurchaseForTest / addSkuDetailsForTest).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * A client of the (absent) Play Store. Every listener is called on the main thread. Only
 * subscriptions (SkuType.SUBS) are known to it. Queries answer from a static, process-wide
 * store that starts empty and that only tests fill, through addPurchaseForTest and
 * addSkuDetailsForTest (clearForTest empties it); app code must never call these.
 */
public final class BillingClient {

    public static final class SkuType {
        public static final String SUBS = "subs";

        private SkuType() {}
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {}
    }

    // ---- test store ----------------------------------------------------------------------

    private static final List<Purchase> storePurchases = new ArrayList<>();
    private static final List<SkuDetails> storeSkuDetails = new ArrayList<>();

    /** For tests only: the user now owns this subscription purchase. */
    public static void addPurchaseForTest(Purchase purchase) {
        synchronized (storePurchases) {
            storePurchases.add(purchase);
        }
    }

    /** For tests only: the store now offers this subscription. */
    public static void addSkuDetailsForTest(SkuDetails skuDetails) {
        synchronized (storeSkuDetails) {
            storeSkuDetails.add(skuDetails);
        }
    }

    /** For tests only: empties the store again (no purchases, no product details). */
    public static void clearForTest() {
        synchronized (storePurchases) {
            storePurchases.clear();
        }
        synchronized (storeSkuDetails) {
            storeSkuDetails.clear();
        }
    }

    // ---- client --------------------------------------------------------------------------

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {}

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Checks only the listener: the context given to newBuilder is dropped and
         * enablePendingPurchases has no effect, whereas the real build also throws for a null
         * context or when pending purchases were not enabled.
         */
        public BillingClient build() {
            if (listener == null) throw new IllegalArgumentException("a PurchasesUpdatedListener must be set");
            return new BillingClient(listener);
        }
    }

    private static void onMainThread(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected: call startConnection first");
    }

    /** The client is ready as soon as this returns; the listener then gets OK. */
    public void startConnection(BillingClientStateListener listener) {
        // Set at once, and the listener always gets OK; the real client first binds to the Play
        // service, so isReady stays false until setup finishes, and setup can fail or later report
        // a disconnect.
        ready = true;
        onMainThread(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public boolean isReady() {
        return ready;
    }

    /** The subscriptions the user owns (those a test added), for SkuType.SUBS. */
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        List<Purchase> purchases = new ArrayList<>();
        BillingResult res;
        if (!ready) {
            res = disconnected();
        } else {
            res = result(BillingResponseCode.OK, "");
            // Only subscriptions are served: any other type gets OK and an empty list, whereas the
            // real client also answers in-app queries.
            if (SkuType.SUBS.equals(skuType)) {
                synchronized (storePurchases) {
                    purchases.addAll(storePurchases);
                }
            }
        }
        onMainThread(() -> listener.onQueryPurchasesResponse(res, purchases));
    }

    /** The store's details (those a test added) of the requested subscriptions. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        BillingResult res;
        if (!ready) {
            res = disconnected();
        } else {
            res = result(BillingResponseCode.OK, "");
            if (SkuType.SUBS.equals(params.skuType)) {
                synchronized (storeSkuDetails) {
                    for (SkuDetails d : storeSkuDetails) {
                        if (params.skus.contains(d.getSku())) found.add(d);
                    }
                }
            }
        }
        onMainThread(() -> listener.onSkuDetailsResponse(res, found));
    }

    /**
     * Starts a flow (result OK) that, with no store to pay, ends unpurchased: the
     * PurchasesUpdatedListener gets USER_CANCELED and null purchases. Nothing is added to the
     * store.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return disconnected();
        onMainThread(() -> purchasesUpdatedListener.onPurchasesUpdated(
                result(BillingResponseCode.USER_CANCELED, "No Play Store: nothing was bought"), null));
        return result(BillingResponseCode.OK, "");
    }

    /** Marks the store's purchase with that token acknowledged (OK), else ITEM_NOT_OWNED. */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        BillingResult res;
        if (!ready) {
            res = disconnected();
        } else {
            res = result(BillingResponseCode.ITEM_NOT_OWNED, "No purchase with this token");
            synchronized (storePurchases) {
                for (int i = 0; i < storePurchases.size(); i++) {
                    Purchase p = storePurchases.get(i);
                    if (p.getPurchaseToken().equals(params.purchaseToken)) {
                        storePurchases.set(i, p.acknowledgedCopy());
                        res = result(BillingResponseCode.OK, "");
                        break;
                    }
                }
            }
        }
        BillingResult finalRes = res;
        onMainThread(() -> listener.onAcknowledgePurchaseResponse(finalRes));
    }
}
