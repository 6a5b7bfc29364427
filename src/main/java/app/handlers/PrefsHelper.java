/*
 * Reads one string from the app's default shared preferences, returning defaultValue when the key
 * is absent.
 */
package app.handlers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsHelper {
    public static String readPreference(Context context, String key, String defaultValue) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(key, defaultValue);
    }
}
