// Stand-in for Google Mobile Ads: no ad server here; an interstitial loads as a blank ad and
// showing it reports it shown and then dismissed, so the app's ad paths run.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/** A blank interstitial ad that can be shown once. */
public final class InterstitialAd {

    private static final int ERROR_INVALID_REQUEST = 1;
    private static final int ERROR_AD_REUSED = 2;

    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    private InterstitialAd() {}

    private static void onMainThread(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * Loads a blank ad: the callback gets onAdLoaded on the main thread, or onAdFailedToLoad
     * when the ad unit id is empty.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            InterstitialAdLoadCallback loadCallback) {
        if (adUnitId == null || adUnitId.isEmpty()) {
            LoadAdError error = new LoadAdError(ERROR_INVALID_REQUEST, "Empty ad unit id");
            onMainThread(() -> loadCallback.onAdFailedToLoad(error));
        } else {
            InterstitialAd ad = new InterstitialAd();
            onMainThread(() -> loadCallback.onAdLoaded(ad));
        }
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    /**
     * Shows the blank ad: on the main thread the callback gets onAdShowedFullScreenContent and
     * then onAdDismissedFullScreenContent. An ad is shown only once; showing it again reports
     * onAdFailedToShowFullScreenContent.
     */
    public void show(Activity activity) {
        if (shown) {
            AdError error = new AdError(ERROR_AD_REUSED, "The ad has already been shown");
            onMainThread(() -> {
                if (fullScreenContentCallback != null) fullScreenContentCallback.onAdFailedToShowFullScreenContent(error);
            });
            return;
        }
        shown = true;
        // The callbacks are posted one after the other, so dismissal follows with nothing on
        // screen and no user action, and the activity is never used; the real ad opens a
        // full-screen activity over it.
        onMainThread(() -> {
            if (fullScreenContentCallback != null) fullScreenContentCallback.onAdShowedFullScreenContent();
        });
        onMainThread(() -> {
            if (fullScreenContentCallback != null) fullScreenContentCallback.onAdDismissedFullScreenContent();
        });
    }
}
