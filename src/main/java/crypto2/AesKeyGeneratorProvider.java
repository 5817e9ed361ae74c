package crypto2;

import aeskey.AesKeyGenerator;
import aeskey.AesKeyProvider;

public final class AesKeyGeneratorProvider implements ji.a_2 {

    /**
     * Provides the AES key provider through the crypto factory.
     */
    public static AesKeyProvider provideAesKeyGenerator(CryptoFactory cryptoFactory, AesKeyGenerator aesKeyGenerator) {
        // The factory returns the same object, so the provider yields the given generator viewed
        // as AesKeyProvider.
        return nh.b_2.c(cryptoFactory.toAesKeyGenerator(aesKeyGenerator));
    }

}
