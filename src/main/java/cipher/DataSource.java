/*
 * Encrypts and decrypts short byte arrays with RSA and PKCS#1 v1.5 padding. It asks
 * RsaKeyGenerator for the key pair on every call.
 */
package cipher;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

import rsakey.RsaKeyGenerator;

/**
 * Wraps and unwraps key material with the RSA key pair: the public key wraps, the private key
 * unwraps.
 */
public final class DataSource {
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    private final RsaKeyGenerator rsaKeyGenerator;

    public DataSource(RsaKeyGenerator rsaKeyGenerator) {
        this.rsaKeyGenerator = rsaKeyGenerator;
    }

    public byte[] wrap(byte[] keyMaterial) throws GeneralSecurityException {
        // A fresh Cipher on each call keeps wrap and unwrap from sharing cipher state across calls
        // or threads.
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, rsaKeyGenerator.getKeyPair().getPublic());
        // PKCS#1 v1.5 padding uses 11 bytes of the modulus, so a 2048-bit key wraps at most 245
        // bytes, and doFinal throws on longer input.
        return cipher.doFinal(keyMaterial);
    }

    public byte[] unwrap(byte[] wrapped) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, rsaKeyGenerator.getKeyPair().getPrivate());
        return cipher.doFinal(wrapped);
    }
}
