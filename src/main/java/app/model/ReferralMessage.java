/*
 * Immutable holder of one message string, Serializable so it can be put into a Bundle or Intent.
 */
package app.model;

import java.io.Serializable;

/**
 * One referral message text (HTML allowed), as listed on the refer screen.
 */
public final class ReferralMessage implements Serializable {

    private final String message;

    public ReferralMessage(String message) {
        this.message = message;
    }

    public final String getMessage() {
        return message;
    }
}
