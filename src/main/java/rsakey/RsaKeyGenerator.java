/*
 * Single source of a key pair for callers; any key store or generator failure surfaces as
 * GeneralSecurityException.
 */
package rsakey;

import java.security.GeneralSecurityException;
import java.security.KeyPair;

/**
 * Gives the app's RSA key pair, creating it on first use.
 */
public interface RsaKeyGenerator {

    KeyPair getKeyPair() throws GeneralSecurityException;
}
