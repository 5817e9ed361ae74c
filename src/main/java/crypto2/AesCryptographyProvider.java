package crypto2;

import cryptography.AesCipher;
import cryptography.AesCryptography;

public final class AesCryptographyProvider implements ji.a_2 {

    /**
     * Provides the AES cryptography through the crypto factory.
     */
    public static AesCryptography provideAesCryptography(CryptoFactory cryptoFactory, AesCipher aesCryptography) {
        // The cipher passed in is returned itself, typed as AesCryptography, after passing through
        // nh.b_2.c.
        return nh.b_2.c(cryptoFactory.toAesCryptography(aesCryptography));
    }

}
