package app.util;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.widget.ImageView;

/**
 * Outlined counting, logging and colouring helpers shared by the screens.
 */
public final class AppUtils {
    private AppUtils() {
    }

    public static int add(int value, int step) {
        return value + step;
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static void logWithTag(StringBuilder message, String value, String tag) {
        Log.e(tag, message.append(value).toString());
    }

    /** Appends the stored value of key, then the label that follows it. */
    public static void appendPreference(SharedPreferences prefs, String key, String def, StringBuilder sb, String next) {
        sb.append(prefs.getString(key, def)).append(next);
    }

    /** Tints the image and returns the next index, i + step. */
    public static int colorImageAndAdvance(String color, ImageView view, int i, int step) {
        view.setColorFilter(Color.parseColor(color));
        return i + step;
    }
}
