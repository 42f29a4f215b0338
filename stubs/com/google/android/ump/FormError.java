// Stand-in for the User Messaging Platform (UMP, not served here): an error of a consent request or form.
package com.google.android.ump;

public final class FormError {
    private final String message;

    public FormError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
