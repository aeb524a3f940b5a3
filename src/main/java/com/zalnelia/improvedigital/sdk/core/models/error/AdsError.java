/*
 * Carries an ErrorCodes value together with a message and an optional context string as a checked
 * exception. Callers build it with one of three constructors and can derive a variant with copy,
 * which keeps any part passed as null.
 */
package com.zalnelia.improvedigital.sdk.core.models.error;

import androidx.annotation.Nullable;

/**
 * getMessage is overridden to return the message field, because no message is passed to the
 * Exception superclass.
 */
public class AdsError extends Exception {
    private ErrorCodes errorCodes;
    private String message;
    private String errorContext;

    /**
     * Message becomes the empty string and errorContext stays null.
     */
    public AdsError(ErrorCodes errorCodes) {
        message = "";
        this.errorCodes = errorCodes;
    }

    public AdsError(ErrorCodes errorCodes, String message) {
        this.errorCodes = errorCodes;
        this.message = message;
    }

    public AdsError(ErrorCodes errorCodes, String message, String errorContext) {
        this.errorCodes = errorCodes;
        this.message = message;
        this.errorContext = errorContext;
    }

    public ErrorCodes getErrorCodes() {
        return errorCodes;
    }

    @Override
    @Nullable
    public String getMessage() {
        return message;
    }

    public String getErrorContext() {
        return errorContext;
    }

    /**
     * Each null argument falls back to this instance's value; for example, copy(null, "timeout",
     * null) keeps the code and context and replaces only the message.
     */
    public AdsError copy(ErrorCodes errorCodes, String message, String errorContext) {
        if (errorCodes == null) {
            errorCodes = this.errorCodes;
        }
        if (message == null) {
            message = this.message;
        }
        if (errorContext == null) {
            errorContext = this.errorContext;
        }
        return new AdsError(errorCodes, message, errorContext);
    }
}
