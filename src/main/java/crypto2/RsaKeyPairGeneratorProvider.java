package crypto2;

import java.security.KeyPairGenerator;

public final class RsaKeyPairGeneratorProvider implements ji.a_2 {

    public static KeyPairGenerator provideRsaKeyPairGenerator(CryptoFactory cryptoFactory) {
        // Any provider lookup failure is rethrown by the factory, not returned as null.
        return nh.b_2.c(cryptoFactory.createRsaKeyPairGenerator());
    }

}
