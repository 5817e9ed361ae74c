/*
 * Supplies an RSA key pair generator from the AndroidKeyStore provider; any lookup error from the
 * factory passes through unchanged.
 */
package crypto2;

import java.security.KeyPairGenerator;

import dagger.internal.Preconditions;

public final class RsaKeyPairGeneratorProvider {

    public static KeyPairGenerator provideRsaKeyPairGenerator(CryptoFactory cryptoFactory) {
        return Preconditions.checkNotNullFromProvides(cryptoFactory.createRsaKeyPairGenerator());
    }

}
