// Stand-in for Google's User Messaging Platform (consent): no consent service here and no
// consent is required: the info update succeeds, ads may be requested, privacy options are not
// required, and forms are "dismissed" at once with no error.
package com.google.android.ump;

/** An error from the consent flow: a code and a message. */
public final class FormError {

    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
