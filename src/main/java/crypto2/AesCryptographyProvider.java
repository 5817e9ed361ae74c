package crypto2;

import cryptography.AesCipher;
import cryptography.AesCryptography;

import dagger.internal.Preconditions;

public final class AesCryptographyProvider {

    /**
     * Provides the AES cryptography through the crypto factory.
     */
    public static AesCryptography provideAesCryptography(CryptoFactory cryptoFactory, AesCipher aesCryptography) {
        // The cipher passed in is returned itself, typed as AesCryptography, after passing through
        // Preconditions.checkNotNullFromProvides.
        return Preconditions.checkNotNullFromProvides(cryptoFactory.toAesCryptography(aesCryptography));
    }

}
