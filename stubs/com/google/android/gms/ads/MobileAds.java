// Stand-in for Google Mobile Ads: no ad server here; an interstitial loads as a blank ad and
// showing it reports it shown and then dismissed, so the app's ad paths run.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {

    private MobileAds() {}

    /** Nothing to set up; the listener, if any, is called on the main thread. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener == null) return;
        InitializationStatus status = new InitializationStatus() {};
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(status));
    }
}
