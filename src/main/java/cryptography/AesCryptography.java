/*
 * Works on raw bytes; encoding text to and from bytes is left to the caller.
 */
package cryptography;

/**
 * Encrypts and decrypts small secrets such as the PIN. Both methods return null when the work
 * fails.
 */
public interface AesCryptography {

    byte[] encrypt(byte[] data);

    byte[] decrypt(byte[] data);
}
