package crypto2;

import android.content.Context;
import android.content.SharedPreferences;

public final class SharedPreferencesProvider implements ji.a_2 {

    /**
     * Provides the crypto {@link SharedPreferences} through the crypto factory.
     */
    public static SharedPreferences provideSharedPreferences(CryptoFactory cryptoFactory, Context context) {
        // Every call uses the same preferences file name, so all callers share one private store
        // of crypto values.
        return nh.b_2.c(cryptoFactory.getCryptoPreferences(context));
    }

}
