// Stand-in for Google Mobile Ads: no ad server here; an interstitial loads as a blank ad and
// showing it reports it shown and then dismissed, so the app's ad paths run.
package com.google.android.gms.ads;

/** Callbacks about a full-screen ad being shown; each does nothing unless overridden. */
public abstract class FullScreenContentCallback {

    public void onAdShowedFullScreenContent() {}

    public void onAdDismissedFullScreenContent() {}

    public void onAdFailedToShowFullScreenContent(AdError adError) {}
}
