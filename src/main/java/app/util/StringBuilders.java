package app.util;

import android.graphics.Color;
import android.util.Log;
import android.widget.TextView;

/**
 * Outlined string-building helpers shared by the screens.
 */
public final class StringBuilders {
    private StringBuilders() {
    }

    public static StringBuilder create(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder appendAll(StringBuilder sb, String first, String second) {
        return sb.append(first).append(second);
    }

    public static String buildString(StringBuilder sb, String first, String second) {
        return appendAll(sb, first, second).toString();
    }

    /** Colours the view's text and returns the next index, i + step. */
    public static int applyTextColor(String color, TextView view, int i, int step) {
        view.setTextColor(Color.parseColor(color));
        return i + step;
    }

    public static void logError(Exception e, StringBuilder message, String tag) {
        Log.e(tag, message.append(e).toString());
    }
}
