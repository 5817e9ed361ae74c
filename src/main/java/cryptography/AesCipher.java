/*
 * encrypt lets the cipher generate the IV, then stores it Base64-encoded under one preferences
 * key. decrypt reads that key back and rebuilds a GCMParameterSpec with a 128-bit tag. Every
 * failure, including a missing IV, is logged and turned into null.
 */
package cryptography;

import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

import aeskey.AesKeyProvider;

/**
 * AES/GCM with the key from the key provider. The cipher picks a fresh IV for each encryption,
 * and the IV is kept in the preferences, so only the last encrypted value can be decrypted.
 */
public final class AesCipher implements AesCryptography {
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final String IV_KEY = "aes_iv";
    private static final int TAG_LENGTH_BITS = 128;

    private final AesKeyProvider aesKeyProvider;
    private final SharedPreferences preferences;

    public AesCipher(AesKeyProvider aesKeyProvider, SharedPreferences preferences) {
        this.aesKeyProvider = aesKeyProvider;
        this.preferences = preferences;
    }

    @Override
    public byte[] encrypt(byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, aesKeyProvider.getSecretKey());
            byte[] encrypted = cipher.doFinal(data);
            // commit writes synchronously, so the IV is saved before the ciphertext is returned to
            // the caller.
            preferences.edit().putString(IV_KEY, Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP)).commit();
            return encrypted;
        } catch (GeneralSecurityException | RuntimeException e) {
            Log.e("AesCipher", "encrypt failed", e);
            return null;
        }
    }

    @Override
    public byte[] decrypt(byte[] data) {
        String iv = preferences.getString(IV_KEY, null);
        // With no IV stored yet, the result is null and no cipher work is done.
        if (iv == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, aesKeyProvider.getSecretKey(),
                    new GCMParameterSpec(TAG_LENGTH_BITS, Base64.decode(iv, Base64.NO_WRAP)));
            // A tag mismatch, such as data encrypted under an earlier IV, throws
            // AEADBadTagException, which is caught below.
            return cipher.doFinal(data);
        } catch (GeneralSecurityException | RuntimeException e) {
            Log.e("AesCipher", "decrypt failed", e);
            return null;
        }
    }
}
