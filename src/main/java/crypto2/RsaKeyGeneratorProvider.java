package crypto2;

import rsakey.RsaKeyGenerator;
import rsakey.RsaKeyParams;

public final class RsaKeyGeneratorProvider implements ji.a_2 {

    public static RsaKeyGenerator provideRsaKeyGenerator(CryptoFactory cryptoFactory, RsaKeyParams rsaKeyParams) {
        // The params object is itself returned as the RsaKeyGenerator, so it must implement that
        // interface.
        return nh.b_2.c(cryptoFactory.toRsaKeyGenerator(rsaKeyParams));
    }

}
