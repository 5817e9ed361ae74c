/*
 * Supplies the RSA key parameters object, which the factory returns unchanged as an
 * RsaKeyGenerator, and fails if it is null.
 */
package crypto2;

import rsakey.RsaKeyGenerator;
import rsakey.RsaKeyParams;

import dagger.internal.Preconditions;

public final class RsaKeyGeneratorProvider {

    public static RsaKeyGenerator provideRsaKeyGenerator(CryptoFactory cryptoFactory, RsaKeyParams rsaKeyParams) {
        return Preconditions.checkNotNullFromProvides(cryptoFactory.toRsaKeyGenerator(rsaKeyParams));
    }

}
