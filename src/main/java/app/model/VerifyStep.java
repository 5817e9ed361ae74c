/*
 * Steps of the email, phone, two-factor and password-change verification flows.
 */
package app.model;

public enum VerifyStep {
    EMAIL_VERIFY,
    PHONE_VERIFY,
    UPDATED_PHONE_NUMBER,
    TWO_AUTH_EMAIL_VERIFY,
    TWO_AUTH_PHONE_VERIFY,
    CHANGE_PASSWORD;
}
