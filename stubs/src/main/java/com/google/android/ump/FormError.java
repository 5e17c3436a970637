// Stand-in for the Google User Messaging Platform (UMP) consent SDK: an error of a consent update or form.
package com.google.android.ump;

public class FormError {

    private final String message;

    public FormError(int errorCode, String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
