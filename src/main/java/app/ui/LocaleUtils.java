/*
 * Builds Contexts whose resources use a chosen language, with the choice kept in default shared
 * preferences under language_key.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.Locale;

public class LocaleUtils {

    public static Context getSavedLocaleContext(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to English when no language has been saved.
        String lang = prefs.getString("language_key", "en");
        return createLocaleContext(context, lang);
    }
    public static Context setLanguage(Context context, String langCode) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // commit() writes synchronously, so the code is saved before the context is built.
        prefs.edit().putString("language_key", langCode).commit();
        return createLocaleContext(context, langCode);
    }
    public static Context createLocaleContext(Context context, String langCode) {
        Locale locale = new Locale(langCode);
        // Also changes the process-wide default Locale; the configuration edit is made on a copy,
        // so the given context stays unchanged.
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }

}
