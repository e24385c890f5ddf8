/*
 * Exception for a nonzero numeric code, with its message from ErrorMessages.getText or, when that
 * gives nothing, the code's digits.
 */
package com.jalrorel.sdk.android;

public final class SdkException
extends Exception {
    private String message = null;


    int code = 0;

    public SdkException(int code) {
        super("" + code);
        this.code = code;
        // Code 0 is rejected with IllegalArgumentException.
        if (this.code == 0) {
            throw new IllegalArgumentException("");
        }
        message = ErrorMessages.getText(code);
        if (message == null || message.length() <= 0) {
            message = "" + this.code;
        }
    }

    public final boolean isSessionExpired() {
        // True only for code 1001.
        return code == 1001;
    }

    @Override
    public final String getMessage() {
        return message;
    }

    @Override
    public final String toString() {
        return getMessage();
    }
}
