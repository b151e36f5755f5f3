// Stand-in for Google's User Messaging Platform (consent): no consent service here and no
// consent is required: the info update succeeds, ads may be requested, privacy options are not
// required, and forms are "dismissed" at once with no error.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {

    private static ConsentInformation consentInformation;

    private UserMessagingPlatform() {}

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (consentInformation == null) consentInformation = new ConsentInformation();
        return consentInformation;
    }

    /** No form is required: the listener gets null (no error) on the main thread. */
    public static void loadAndShowConsentFormIfRequired(
            Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        dismissed(activity, listener);
    }

    /** No privacy options form exists: the listener gets null (no error) on the main thread. */
    public static void showPrivacyOptionsForm(
            Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        dismissed(activity, listener);
    }

    private static void dismissed(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        // The activity is unused and no form ever opens; the real platform shows its form over
        // that activity when one is required.
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
    }
}
