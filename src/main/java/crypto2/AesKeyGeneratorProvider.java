package crypto2;

import aeskey.AesKeyGenerator;
import aeskey.AesKeyProvider;

import dagger.internal.Preconditions;

public final class AesKeyGeneratorProvider {

    /**
     * Provides the AES key provider through the crypto factory.
     */
    public static AesKeyProvider provideAesKeyGenerator(CryptoFactory cryptoFactory, AesKeyGenerator aesKeyGenerator) {
        // The factory returns the same object, so the provider yields the given generator viewed
        // as AesKeyProvider.
        return Preconditions.checkNotNullFromProvides(cryptoFactory.toAesKeyGenerator(aesKeyGenerator));
    }

}
