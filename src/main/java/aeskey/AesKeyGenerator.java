/*
 * Supplies the app's 256-bit AES key in one of two ways. If the given key generator belongs to the
 * AndroidKeyStore provider, the key lives in that key store under one alias. It is generated there
 * on the first call for GCM with no padding, and later calls read it back. Otherwise the raw key
 * bytes are made in memory, wrapped by the data source, Base64-encoded and saved in the
 * preferences, and later calls unwrap that saved copy. The method is synchronized, so two
 * concurrent first calls on one instance cannot each create and store a different key.
 */
package aeskey;

import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.SecureRandom;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import cipher.DataSource;

/**
 * With a key generator of the AndroidKeyStore, the AES key is made and kept inside the key store.
 * Otherwise (no such generator, so keyGenerator may be null) the key is made here, wrapped with
 * the RSA key by the data source and kept in the preferences.
 */
public final class AesKeyGenerator implements AesKeyProvider {
    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    private static final String AES_ALIAS = "aes_key";
    private static final String WRAPPED_KEY = "wrapped_aes_key";
    private static final int KEY_SIZE = 256;

    private final KeyStore keyStore;
    private final KeyGenerator keyGenerator;
    private final DataSource dataSource;
    private final SharedPreferences preferences;

    public AesKeyGenerator(KeyStore keyStore, KeyGenerator keyGenerator, DataSource dataSource, SharedPreferences preferences) {
        this.keyStore = keyStore;
        this.keyGenerator = keyGenerator;
        this.dataSource = dataSource;
        this.preferences = preferences;
    }

    @Override
    public synchronized SecretKey getSecretKey() throws GeneralSecurityException {
        // The provider name picks the branch. A generator from any other provider falls through to
        // the wrapped-key path, where it is used only to produce raw key bytes.
        if (keyGenerator != null && ANDROID_KEY_STORE.equals(keyGenerator.getProvider().getName())) {
            loadKeyStore();
            // The store is loaded before the lookup, because getKey fails on an unloaded store; no
            // password is passed.
            Key key = keyStore.getKey(AES_ALIAS, null);
            if (key instanceof SecretKey) {
                return (SecretKey) key;
            }
            keyGenerator.init(new KeyGenParameterSpec.Builder(AES_ALIAS,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setKeySize(KEY_SIZE)
                    .build());
            // Generating with the alias spec stores the key in the key store, so the next call
            // finds it at the lookup above.
            return keyGenerator.generateKey();
        }

        String wrapped = preferences.getString(WRAPPED_KEY, null);
        if (wrapped != null) {
            return new SecretKeySpec(dataSource.unwrap(Base64.decode(wrapped, Base64.NO_WRAP)), "AES");
        }
        byte[] material;
        if (keyGenerator != null) {
            keyGenerator.init(KEY_SIZE);
            material = keyGenerator.generateKey().getEncoded();
        } else {
            // Without a generator, the 32 bytes (256 / 8) come straight from SecureRandom.
            material = new byte[KEY_SIZE / 8];
            new SecureRandom().nextBytes(material);
        }
        // commit writes synchronously, so the wrapped copy is saved before the same key material
        // is returned to the caller.
        preferences.edit().putString(WRAPPED_KEY, Base64.encodeToString(dataSource.wrap(material), Base64.NO_WRAP)).commit();
        return new SecretKeySpec(material, "AES");
    }

    /**
     * KeyStore.size throws KeyStoreException while the store is unloaded, which serves as the test
     * here. A load IOException is rethrown as KeyStoreException, so callers see only
     * GeneralSecurityException.
     */
    private void loadKeyStore() throws GeneralSecurityException {
        try {
            keyStore.size();
        } catch (KeyStoreException notLoaded) {
            try {
                keyStore.load(null);
            } catch (IOException e) {
                throw new KeyStoreException(e);
            }
        }
    }
}
