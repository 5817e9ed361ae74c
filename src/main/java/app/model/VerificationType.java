/*
 * Lists the three verification kinds, each mapped to an image by VerificationImageMapper.
 */
package app.model;

public enum VerificationType {
    EMAIL,
    PHONE,
    RESTRICTED
}
