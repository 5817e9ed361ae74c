// Stand-in for the "AndroidKeyStore" JCA provider, which only Android itself has (a plain JVM and
// Robolectric have none). Not registered by the app: a JVM test registers it before the app's
// crypto runs, see register().
package standin.keystore;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Provider "AndroidKeyStore" with KeyStore.AndroidKeyStore, KeyGenerator.AES and
 * KeyPairGenerator.RSA, as the app asks for them (crypto2.CryptoFactory). Keys live in memory, one
 * store per provider instance; the generators take a KeyGenParameterSpec like Android's and put
 * what they make into the store under its alias, an RSA pair with a certificate carrying the
 * public key. Key material comes from the JDK (SecureRandom, the JDK's RSA generator), so the
 * JDK's Cipher works with these keys.
 */
public final class AndroidKeyStoreStandIn extends Provider {
    public static final String NAME = "AndroidKeyStore";

    private final Map<String, Entry> entries = new LinkedHashMap<>();

    public AndroidKeyStoreStandIn() {
        super(NAME, "1.0", "In-memory stand-in for the Android key store");
        putService(new StandInService("KeyStore", "AndroidKeyStore", MemoryKeyStore.class));
        putService(new StandInService("KeyGenerator", "AES", AesKeyGenerator.class));
        putService(new StandInService("KeyPairGenerator", "RSA", RsaKeyPairGenerator.class));
    }

    /**
     * Installs a fresh instance (empty store), replacing an earlier one, e.g. one loaded by another
     * Robolectric sandbox. Call it before the app first builds its key store.
     */
    public static void register() {
        Security.removeProvider(NAME);
        Security.addProvider(new AndroidKeyStoreStandIn());
    }

    private final class StandInService extends Service {
        StandInService(String type, String algorithm, Class<?> implementation) {
            super(AndroidKeyStoreStandIn.this, type, algorithm, implementation.getName(), null, null);
        }

        @Override
        public Object newInstance(Object constructorParameter) throws NoSuchAlgorithmException {
            switch (getType()) {
                case "KeyStore":
                    return new MemoryKeyStore(AndroidKeyStoreStandIn.this);
                case "KeyGenerator":
                    return new AesKeyGenerator(AndroidKeyStoreStandIn.this);
                case "KeyPairGenerator":
                    return new RsaKeyPairGenerator(AndroidKeyStoreStandIn.this);
                default:
                    throw new NoSuchAlgorithmException(getType() + "." + getAlgorithm());
            }
        }
    }

    private static final class Entry {
        final Key key;
        final Certificate[] chain;
        final Date created = new Date();

        Entry(Key key, Certificate[] chain) {
            this.key = key;
            this.chain = chain;
        }
    }

    private void put(String alias, Key key, Certificate[] chain) {
        synchronized (entries) {
            entries.put(alias, new Entry(key, chain));
        }
    }

    private Entry get(String alias) {
        synchronized (entries) {
            return entries.get(alias);
        }
    }

    private static KeyGenParameterSpec requireSpec(AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException {
        if (!(params instanceof KeyGenParameterSpec)) {
            throw new InvalidAlgorithmParameterException("Unsupported params class: "
                    + (params == null ? "null" : params.getClass().getName())
                    + ". Supported: " + KeyGenParameterSpec.class.getName());
        }
        return (KeyGenParameterSpec) params;
    }

    /** The key store; like Android's it must be loaded with load(null) and cannot be stored. */
    public static final class MemoryKeyStore extends KeyStoreSpi {
        private final AndroidKeyStoreStandIn store;

        MemoryKeyStore(AndroidKeyStoreStandIn store) {
            this.store = store;
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            Entry entry = store.get(alias);
            return entry == null ? null : entry.key;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            Entry entry = store.get(alias);
            return entry == null || entry.chain == null ? null : entry.chain.clone();
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            Entry entry = store.get(alias);
            return entry == null || entry.chain == null || entry.chain.length == 0 ? null : entry.chain[0];
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            Entry entry = store.get(alias);
            return entry == null ? null : new Date(entry.created.getTime());
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
            if (key instanceof PrivateKey && (chain == null || chain.length == 0)) {
                throw new KeyStoreException("A private key needs a certificate chain");
            }
            store.put(alias, key, chain == null ? null : chain.clone());
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("Operation not supported because key encoding is unknown");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            store.put(alias, null, new Certificate[]{cert});
        }

        @Override
        public void engineDeleteEntry(String alias) {
            synchronized (store.entries) {
                store.entries.remove(alias);
            }
        }

        @Override
        public Enumeration<String> engineAliases() {
            synchronized (store.entries) {
                return Collections.enumeration(new ArrayList<>(store.entries.keySet()));
            }
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return store.get(alias) != null;
        }

        @Override
        public int engineSize() {
            synchronized (store.entries) {
                return store.entries.size();
            }
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            Entry entry = store.get(alias);
            return entry != null && entry.key != null;
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            Entry entry = store.get(alias);
            return entry != null && entry.key == null;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            synchronized (store.entries) {
                for (Map.Entry<String, Entry> e : store.entries.entrySet()) {
                    Certificate[] chain = e.getValue().chain;
                    if (chain != null && chain.length > 0 && chain[0].equals(cert)) {
                        return e.getKey();
                    }
                }
            }
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("Can't store AndroidKeyStore");
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
            if (stream != null) {
                throw new IllegalArgumentException("InputStream not supported");
            }
            if (password != null) {
                throw new IllegalArgumentException("password not supported");
            }
        }
    }

    /** AES keys of the spec's size (128 bits if unset), kept under the spec's alias. */
    public static final class AesKeyGenerator extends KeyGeneratorSpi {
        private final AndroidKeyStoreStandIn store;
        private String alias;
        private int keySizeBits;
        private SecureRandom random;

        AesKeyGenerator(AndroidKeyStoreStandIn store) {
            this.store = store;
        }

        @Override
        protected void engineInit(SecureRandom random) {
            throw new UnsupportedOperationException("Cannot initialize without a "
                    + KeyGenParameterSpec.class.getName() + " parameter");
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            // Only the key size and alias are taken from the spec; its purposes, block modes,
            // paddings, randomized-encryption and user-authentication settings are ignored.
            // Android's key store binds these to the key and rejects any use outside them, such as
            // encrypting with a caller-chosen IV while randomized encryption is required.
            KeyGenParameterSpec spec = requireSpec(params);
            int size = spec.getKeySize() == -1 ? 128 : spec.getKeySize();
            if (size != 128 && size != 192 && size != 256) {
                throw new InvalidAlgorithmParameterException("Unsupported key size: " + size);
            }
            this.alias = spec.getKeystoreAlias();
            this.keySizeBits = size;
            this.random = random == null ? new SecureRandom() : random;
        }

        @Override
        protected void engineInit(int keySize, SecureRandom random) {
            throw new UnsupportedOperationException("Cannot initialize without a "
                    + KeyGenParameterSpec.class.getName() + " parameter");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            if (alias == null) {
                throw new IllegalStateException("Not initialized");
            }
            byte[] material = new byte[keySizeBits / 8];
            random.nextBytes(material);
            // The key is a plain SecretKeySpec whose bytes getEncoded hands back, where a key from
            // Android's key store never leaves it and its getEncoded returns null.
            SecretKey key = new SecretKeySpec(material, "AES");
            store.put(alias, key, null);
            return key;
        }
    }

    /** RSA pairs of the spec's size (2048 bits if unset) from the JDK, kept under the spec's alias. */
    public static final class RsaKeyPairGenerator extends KeyPairGeneratorSpi {
        private final AndroidKeyStoreStandIn store;
        private String alias;
        private int keySizeBits;
        private SecureRandom random;

        RsaKeyPairGenerator(AndroidKeyStoreStandIn store) {
            this.store = store;
        }

        @Override
        public void initialize(int keysize, SecureRandom random) {
            throw new IllegalArgumentException(KeyGenParameterSpec.class.getName()
                    + " required to initialize this KeyPairGenerator");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            // As with AES, only the alias and size are read; the spec's purposes, digests,
            // paddings and algorithm parameters are ignored, where Android's key store enforces
            // them on the pair.
            KeyGenParameterSpec spec = requireSpec(params);
            this.alias = spec.getKeystoreAlias();
            this.keySizeBits = spec.getKeySize() == -1 ? 2048 : spec.getKeySize();
            this.random = random == null ? new SecureRandom() : random;
        }

        @Override
        public KeyPair generateKeyPair() {
            if (alias == null) {
                throw new IllegalStateException("Not initialized");
            }
            KeyPairGenerator generator = jdkRsaGenerator();
            generator.initialize(keySizeBits, random);
            // The private key comes from the JDK and has readable encoded material, unlike
            // Android's, whose getEncoded returns null.
            KeyPair pair = generator.generateKeyPair();
            // The chain is one unsigned PublicKeyCertificate, where Android's key store makes a
            // self-signed X.509 certificate from the spec's subject, serial number and validity
            // dates. Code that casts to X509Certificate or verifies the chain fails here.
            store.put(alias, pair.getPrivate(), new Certificate[]{new PublicKeyCertificate(pair.getPublic())});
            return pair;
        }

        private KeyPairGenerator jdkRsaGenerator() {
            for (Provider provider : Security.getProviders("KeyPairGenerator.RSA")) {
                if (!NAME.equals(provider.getName())) {
                    try {
                        return KeyPairGenerator.getInstance("RSA", provider.getName());
                    } catch (NoSuchAlgorithmException | NoSuchProviderException ignored) {
                        // try the next provider
                    }
                }
            }
            throw new IllegalStateException("No RSA KeyPairGenerator besides " + NAME);
        }
    }

    /** The certificate kept with an RSA pair: it only carries the public key and is not signed. */
    public static final class PublicKeyCertificate extends Certificate {
        private final PublicKey publicKey;

        PublicKeyCertificate(PublicKey publicKey) {
            super("AndroidKeyStoreStandIn");
            this.publicKey = publicKey;
        }

        @Override
        public byte[] getEncoded() {
            return publicKey.getEncoded();
        }

        @Override
        public void verify(PublicKey key) throws SignatureException {
            // Verification always fails here, where Android's self-signed certificate verifies
            // with its own public key.
            throw new SignatureException("Stand-in certificate is not signed");
        }

        @Override
        public void verify(PublicKey key, String sigProvider) throws SignatureException {
            throw new SignatureException("Stand-in certificate is not signed");
        }

        @Override
        public String toString() {
            return "PublicKeyCertificate[" + publicKey.getAlgorithm() + " " + publicKey.getFormat() + "]";
        }

        @Override
        public PublicKey getPublicKey() {
            return publicKey;
        }
    }
}
