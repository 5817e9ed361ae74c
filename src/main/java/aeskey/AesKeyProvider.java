/*
 * Contract through which callers obtain the AES key; AesKeyGenerator is the implementation shown
 * here.
 */
package aeskey;

import java.security.GeneralSecurityException;

import javax.crypto.SecretKey;

/**
 * Gives the app's AES key, creating it on first use.
 */
public interface AesKeyProvider {

    SecretKey getSecretKey() throws GeneralSecurityException;
}
