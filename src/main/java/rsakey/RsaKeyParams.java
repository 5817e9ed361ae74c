/*
 * Supplies one RSA key pair, cached after the first call. getKeyPair loads the key store if needed
 * and looks under an alias built from the package name; a private key found there is paired with
 * its certificate's public key. Otherwise the injected generator is set up for 2048-bit keys and
 * makes a new pair.
 */
package rsakey;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;

/**
 * The RSA key pair under the app's alias. A pair already in the key store is used; otherwise one
 * is generated. A generator of the AndroidKeyStore puts the pair it makes into the key store; a
 * pair from another provider is kept only by this object.
 */
public final class RsaKeyParams implements RsaKeyGenerator {
    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    private static final int KEY_SIZE = 2048;

    private final KeyStore keyStore;
    private final KeyPairGenerator keyPairGenerator;
    private final Context context;
    private KeyPair keyPair;

    public RsaKeyParams(KeyStore keyStore, KeyPairGenerator keyPairGenerator, Context context) {
        this.keyStore = keyStore;
        this.keyPairGenerator = keyPairGenerator;
        this.context = context;
    }

    @Override
    public synchronized KeyPair getKeyPair() throws GeneralSecurityException {
        if (keyPair != null) {
            return keyPair;
        }
        // For example, package "a.b" gives alias "a.b.rsa_key".
        String alias = context.getPackageName() + ".rsa_key";
        loadKeyStore();
        // A missing entry returns null, which fails the instanceof test and leads to generation.
        Key key = keyStore.getKey(alias, null);
        if (key instanceof PrivateKey) {
            keyPair = new KeyPair(keyStore.getCertificate(alias).getPublicKey(), (PrivateKey) key);
            return keyPair;
        }
        // Only the AndroidKeyStore provider takes a KeyGenParameterSpec; it restricts the key to
        // encrypt and decrypt with PKCS#1 padding.
        if (ANDROID_KEY_STORE.equals(keyPairGenerator.getProvider().getName())) {
            keyPairGenerator.initialize(new KeyGenParameterSpec.Builder(alias,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setKeySize(KEY_SIZE)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                    .build());
        } else {
            keyPairGenerator.initialize(KEY_SIZE);
        }
        keyPair = keyPairGenerator.generateKeyPair();
        return keyPair;
    }

    private void loadKeyStore() throws GeneralSecurityException {
        try {
            // size() throws KeyStoreException on a store that has not been loaded, which is the
            // cue to load it; a loaded store is left as it is.
            keyStore.size();
        } catch (KeyStoreException notLoaded) {
            try {
                keyStore.load(null);
            } catch (IOException e) {
                // The IOException is wrapped so callers only ever deal with
                // GeneralSecurityException.
                throw new KeyStoreException(e);
            }
        }
    }
}
