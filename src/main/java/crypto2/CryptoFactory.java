/*
 * Hands the crypto providers their objects. The to methods return their argument unchanged, typed
 * as the matching interface, and the create methods look up AES, RSA and key store services from
 * the AndroidKeyStore provider. Failures are handled differently: the AES lookup yields null,
 * while the RSA and key store lookups rethrow the original exception unchecked.
 */
package crypto2;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.KeyPairGenerator;
import java.security.KeyStore;

import javax.crypto.KeyGenerator;

import aeskey.AesKeyGenerator;
import aeskey.AesKeyProvider;
import cryptography.AesCipher;
import cryptography.AesCryptography;
import rsakey.RsaKeyGenerator;
import rsakey.RsaKeyParams;

public final class CryptoFactory {
    public static final Companion Companion = new Companion();

    public final AesKeyProvider toAesKeyGenerator(AesKeyGenerator aesKeyGenerator) {
        return aesKeyGenerator;
    }

    public final AesCryptography toAesCryptography(AesCipher aesCryptography) {
        return aesCryptography;
    }

    /**
     * Returns an AES key generator backed by the Android key store, or null if it is unavailable.
     */
    public final KeyGenerator createAesKeyGenerator() {
        // Any failure in the lookup is swallowed, so this returns null instead of throwing and
        // callers must check for it.
        KeyGenerator generator = null;
        try {
            generator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        } catch (Exception e) {}
        return generator;
    }

    public final KeyPairGenerator createRsaKeyPairGenerator() {
        try {
            return KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
        } catch (Throwable thrown) {
            // sneakyThrow never returns; its return type only lets this line compile as a throw,
            // so the original checked exception reaches the caller without being declared.
            throw sneakyThrow(thrown);
        }
    }

    public final KeyStore createKeyStore() {
        try {
            return KeyStore.getInstance("AndroidKeyStore");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final RsaKeyGenerator toRsaKeyGenerator(RsaKeyParams rsaKeyGenerator) {
        return rsaKeyGenerator;
    }

    public final SharedPreferences getCryptoPreferences(Context context) {
        // MODE_PRIVATE keeps the file to this app, and every call with this name reaches the same
        // preferences.
        return context.getSharedPreferences("crypto_shared_preferences", Context.MODE_PRIVATE);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class Companion {
        private Companion() {}
    }
}
