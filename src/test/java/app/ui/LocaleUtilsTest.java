/*
 * Checks that LocaleUtils.setLanguage returns a context in the chosen language and stores the
 * choice under language_key in the default shared preferences, where getSavedLocaleContext reads
 * it back.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocaleUtilsTest {
    @Test
    public void chosenLanguageIsStoredAndUsedAgain() {
        Context app = RuntimeEnvironment.getApplication();
        // With no stored language, the saved-locale context comes out as en.
        assertEquals("en", LocaleUtils.getSavedLocaleContext(app).getResources().getConfiguration().getLocales().get(0).getLanguage());
        Context tr = LocaleUtils.setLanguage(app, "tr");
        assertEquals("tr", tr.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("tr", PreferenceManager.getDefaultSharedPreferences(app).getString("language_key", null));
        assertEquals("tr", LocaleUtils.getSavedLocaleContext(app).getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
