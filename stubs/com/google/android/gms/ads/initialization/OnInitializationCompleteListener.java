// Stand-in for Google Mobile Ads: no ad server here; an interstitial loads as a blank ad and
// showing it reports it shown and then dismissed, so the app's ad paths run.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
