/*
 * Checked exception whose message is the localized error text thrown by AuthFormActivity's
 * validators.
 */
package com.velrelin.carlo.masters;

public class ValidationException extends Exception {
    public ValidationException(String message) {
        super(message);
    }
}
