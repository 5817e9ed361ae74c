/*
 * Hands out the factory's AndroidKeyStore instance and rejects a null result with the provides
 * check.
 */
package crypto2;

import java.security.KeyStore;

import dagger.internal.Preconditions;

public final class KeyStoreProvider {

    public static KeyStore provideKeyStore(CryptoFactory cryptoFactory) {
        return Preconditions.checkNotNullFromProvides(cryptoFactory.createKeyStore());
    }

}
