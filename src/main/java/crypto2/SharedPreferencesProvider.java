package crypto2;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Preconditions;

public final class SharedPreferencesProvider {

    /**
     * Provides the crypto {@link SharedPreferences} through the crypto factory.
     */
    public static SharedPreferences provideSharedPreferences(CryptoFactory cryptoFactory, Context context) {
        // Every call uses the same preferences file name, so all callers share one private store
        // of crypto values.
        return Preconditions.checkNotNullFromProvides(cryptoFactory.getCryptoPreferences(context));
    }

}
