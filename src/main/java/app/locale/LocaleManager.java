/*
 * Applies a chosen language to Android contexts and remembers it in CarloPreferences through one
 * shared instance. setLanguage saves the code and then localizes, while localize reuses the saved
 * code. Each localization sets the JVM default locale, builds a new configuration context and also
 * updates the passed context's Resources in place. It then emits the new Resources to current
 * subscribers of the PublishSubject, which does not replay them to later subscribers.
 */
package app.locale;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;

import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import com.velrelin.carlo.views.Utils.CarloPreferences;

import io.reactivex.subjects.PublishSubject;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

public final class LocaleManager {

    private static LocaleManager instance;

    private final CarloPreferences store;
    private final PublishSubject<Resources> resourcesHolder = PublishSubject.create();

    private LocaleManager(Context context) {
        store = new CarloPreferences(context);
    }

    /**
     * Only the first caller's context backs the preferences store.
     */
    public static synchronized LocaleManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocaleManager(context);
        }
        return instance;
    }

    private void saveLanguage(String language) {
        store.saveLanguage(language);
    }

    private void applyLocales(Configuration configuration, Locale locale) {
        // LinkedHashSet keeps insertion order and drops repeats, which the LocaleList constructor
        // rejects. Example: chosen fr with device list [en_US, fr] gives [fr, en_US].
        Set<Locale> locales = new LinkedHashSet<>();
        locales.add(locale);

        LocaleList localeList = LocaleList.getDefault();

        for (int i = 0; i < localeList.size(); i++) {
            locales.add(localeList.get(i));
        }

        configuration.setLocales(new LocaleList(locales.toArray(new Locale[0])));
    }

    private Context createLocalizedContext(Context context, String language) {
        Locale locale = new Locale(language);
        // Changes the process-wide default locale, so date and number formatting everywhere
        // follows the new language.
        Locale.setDefault(locale);

        Resources resources = context.getResources();

        Configuration defaultConfig = new Configuration();

        Configuration configuration = new Configuration(resources.getConfiguration());

        // Take density and font scale from a fresh, empty configuration
        configuration.densityDpi = defaultConfig.densityDpi;
        configuration.fontScale = defaultConfig.fontScale;

        applyLocales(configuration, locale);

        // Sets left-to-right or right-to-left layout to match the chosen language.
        configuration.setLayoutDirection(locale);

        Context localizedContext = context.createConfigurationContext(configuration);

        // Also rewrites the original context's Resources, so code still holding that context sees
        // the new configuration.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        resourcesHolder.onNext(localizedContext.getResources());

        return localizedContext;
    }

    public String getCurrentLanguage() {
        // Reads the system configuration, so it reports the device's first locale, not the saved
        // or applied language; an empty list falls back to the JVM default.
        LocaleListCompat list = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
        Locale current = !list.isEmpty() ? list.get(0) : Locale.getDefault();
        return current.getLanguage();
    }

    public String getSavedLanguage() {
        return store.getLanguage();
    }

    public PublishSubject<Resources> getResourcesHolder() {
        return resourcesHolder;
    }

    public Context localize(Context context) {
        String language = getSavedLanguage();
        return createLocalizedContext(context, language);
    }


    public Context setLanguage(Context context, String language) {
        saveLanguage(language);
        return createLocalizedContext(context, language);
    }

    // Names other callers use for getSavedLanguage and setLanguage.
    public String getLanguage() {
        return getSavedLanguage();
    }

    public Context setLocale(Context context, String language) {
        return setLanguage(context, language);
    }
}
