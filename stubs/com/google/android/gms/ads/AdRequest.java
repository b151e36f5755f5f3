// Stand-in for Google Mobile Ads: no ad server here; an interstitial loads as a blank ad and
// showing it reports it shown and then dismissed, so the app's ad paths run.
package com.google.android.gms.ads;

/** A request for an ad; this stand-in has no targeting options. */
public final class AdRequest {

    private AdRequest() {}

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
