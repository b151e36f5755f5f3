// Stand-in for Google's User Messaging Platform (consent): no consent service here and no
// consent is required: the info update succeeds, ads may be requested, privacy options are not
// required, and forms are "dismissed" at once with no error.
package com.google.android.ump;

/** Parameters of a consent info update; this stand-in has none to set. */
public final class ConsentRequestParameters {

    private ConsentRequestParameters() {}

    public static final class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
