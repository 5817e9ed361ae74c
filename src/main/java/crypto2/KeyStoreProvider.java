package crypto2;

import java.security.KeyStore;

public final class KeyStoreProvider implements ji.a_2 {

    public static KeyStore provideKeyStore(CryptoFactory cryptoFactory) {
        // The returned key store is not loaded here; callers must load it before use.
        return nh.b_2.c(cryptoFactory.createKeyStore());
    }

}
