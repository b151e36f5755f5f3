// Stand-in for Google's User Messaging Platform (consent): no consent service here and no
// consent is required: the info update succeeds, ads may be requested, privacy options are not
// required, and forms are "dismissed" at once with no error.
package com.google.android.ump;

/** A consent form; here only its dismissal listener is used (no form is ever shown). */
public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        /** formError is null when the form was dismissed without error. */
        void onConsentFormDismissed(FormError formError);
    }
}
