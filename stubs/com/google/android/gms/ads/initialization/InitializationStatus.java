// Stand-in for Google Mobile Ads: no ad server here; an interstitial loads as a blank ad and
// showing it reports it shown and then dismissed, so the app's ad paths run.
package com.google.android.gms.ads.initialization;

/** What MobileAds.initialize reports; this stand-in has no adapters to describe. */
public interface InitializationStatus {
}
