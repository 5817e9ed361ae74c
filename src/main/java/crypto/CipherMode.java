package crypto;

/**
 * Direction of a CipherRequest; only two values exist.
 */
public enum CipherMode {
    /**
     * Request to encrypt given data
     */
    ENCRYPT,
    /**
     * Request to decrypt given data
     */
    DECRYPT
}
