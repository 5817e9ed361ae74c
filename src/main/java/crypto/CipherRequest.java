package crypto;

import app.util.j_2;

public final class CipherRequest {
    private final CipherMode cryptographyType;

    private final String key;

    private final String text;

    /**
     * Every argument is checked by j_2.f before any field is assigned, so a half-built request
     * never exists.
     */
    public CipherRequest(CipherMode cryptographyType, String key, String text) {
        j_2.f(cryptographyType, "cryptographyType");
        j_2.f(key, "key");
        j_2.f(text, "text");
        this.cryptographyType = cryptographyType;
        this.key = key;
        this.text = text;
    }
}
