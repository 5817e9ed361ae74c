package crypto;

import kotlin.jvm.internal.Intrinsics;

public final class CipherRequest {
    private final CipherMode cryptographyType;

    private final String key;

    private final String text;

    /**
     * Every argument is checked by Intrinsics.checkNotNullParameter before any field is assigned, so
     * a half-built request never exists.
     */
    public CipherRequest(CipherMode cryptographyType, String key, String text) {
        Intrinsics.checkNotNullParameter(cryptographyType, "cryptographyType");
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(text, "text");
        this.cryptographyType = cryptographyType;
        this.key = key;
        this.text = text;
    }
}
