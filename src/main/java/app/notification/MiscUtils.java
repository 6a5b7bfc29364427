/*
 * Static helpers with no shared state. They cover a null-parameter check that throws a
 * NullPointerException naming the calling method, and mappings from codes 1 to 4 to values or
 * names. They also cover integer scaling, string and builder concatenation, an unmodifiable map
 * copy and an unshown dialog builder.
 */
package app.notification;

import android.app.AlertDialog;

import com.example.ttsecurify.id.tenant.TenantsPage;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import enums.UnboxedEnum;
import text.TextSource;

import java.util.Arrays;

public final class MiscUtils {
    /**
     * Only a flag of 0 raises the exception; every other value returns at once.
     */
    public static void checkNotNullParameter(final int flag, final String parameterName) {
        if (flag != 0) {
            return;
        }
        final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        final String className = MiscUtils.class.getName();
        int i = 0;
        // Skip the frames before and inside the checking class to reach the caller
        while (!stackTrace[i].getClassName().equals(className)) {
            ++i;
        }
        while (stackTrace[i].getClassName().equals(className)) {
            ++i;
        }
        final StringBuilder sb = new StringBuilder();
        // The first frame after the MiscUtils frames names the method, e.g. "Parameter specified as
        // non-null is null: method a.B.c, parameter name".
        final StackTraceElement stackTraceElement = stackTrace[i];
        sb.append("Parameter specified as non-null is null: method ");
        sb.append(stackTraceElement.getClassName());
        sb.append(".");
        sb.append(stackTraceElement.getMethodName());
        sb.append(", parameter ");
        sb.append(parameterName);
        final NullPointerException ex = new NullPointerException(sb.toString());
        // After trimming, the trace begins at the method that called checkNotNullParameter,
        // because every frame up to the last MiscUtils one is dropped.
        sanitizeStackTrace(ex, MiscUtils.class.getName());
        throw ex;
    }

    /** Drops the stack frames up to the last one of classNameToDrop. */
    private static void sanitizeStackTrace(final Throwable throwable, final String classNameToDrop) {
        final StackTraceElement[] stackTrace = throwable.getStackTrace();
        // If no frame matches, lastIndex stays -1 and copyOfRange(0, length) keeps the whole
        // trace.
        int lastIndex = -1;
        for (int i = 0; i < stackTrace.length; i++) {
            // The loop scans all frames, so the last match wins: matches at 0 and 1 keep the
            // frames from index 2 on.
            if (classNameToDrop.equals(stackTrace[i].getClassName())) {
                lastIndex = i;
            }
        }
        throwable.setStackTrace(Arrays.copyOfRange(stackTrace, lastIndex + 1, stackTrace.length));
    }

    public static int[] unboxedEnumValues() {
        return UnboxedEnum.values(8);
    }

    /**
     * Codes 1 to 4 come back unchanged. Any other code runs throw null, which throws
     * NullPointerException.
     */
    public static int normalizeCode(final int code) {
        if (code == 1) {
            return 1;
        } else if (code == 2) {
            return 2;
        } else if (code == 3) {
            return 3;
        } else if (code == 4) {
            return 4;
        } else {
            throw null;
        }
    }

    /**
     * Integer math, multiplied before dividing: value=3, factor=10, divisor=4, offset=1 gives
     * 30/4 = 7, plus 1 = 8. A divisor of 0 throws ArithmeticException.
     */
    public static int scaleAndOffset(final int value, final int factor, final int divisor, final int offset) {
        // factor * value is computed first and can overflow int before the division, for example
        // 100000 * 100000.
        return factor * value / divisor + offset;
    }

    public static AlertDialog buildAlertDialog(final TenantsPage page) {
        // The dialog is created but not shown.
        return new AlertDialog.Builder(page).create();
    }

    public static String appendAndGet(final TextSource stringSource, final StringBuilder sb) {
        // The caller's builder keeps the appended text, and the result includes whatever it held
        // before: "ab" plus the text "c" returns "abc".
        sb.append(stringSource.getText());
        return sb.toString();
    }

    public static String concatToString(final String text, final Object value) {
        final StringBuilder sb = new StringBuilder();
        sb.append(text);
        // A null value appends "null", so ("id=", null) gives "id=null".
        sb.append(value);
        return sb.toString();
    }

    public static String concatThree(final String first, final String second, final String third) {
        final StringBuilder sb = new StringBuilder();
        sb.append(first);
        sb.append(second);
        sb.append(third);
        return sb.toString();
    }

    /**
     * Returns the builder, not a String: ("x", 1, "y", 2, "z") builds "x1y2z".
     */
    public static StringBuilder buildMessage(final String str, final int i, final String str2, final int i2, final String str3) {
        final StringBuilder sb = new StringBuilder();
        sb.append(str);
        sb.append(i);
        sb.append(str2);
        sb.append(i2);
        sb.append(str3);
        return sb;
    }

    public static StringBuilder concatPair(final String first, final String second) {
        final StringBuilder sb = new StringBuilder();
        sb.append(first);
        sb.append(second);
        return sb;
    }

    public static Map copyAsUnmodifiable(final HashMap map) {
        // The entries are copied into a new HashMap first, so later changes to the argument do not
        // show through the returned view.
        return Collections.unmodifiableMap(new HashMap<Object, Object>(map));
    }

    /**
     * Code 4 maps to "NONE" rather than a letter. Codes outside 1 to 4 throw NullPointerException
     * through throw null.
     */
    public static String codeToLetter(final int code) {
        if (code == 1) {
            return "A";
        } else if (code == 2) {
            return "B";
        } else if (code == 3) {
            return "C";
        } else if (code == 4) {
            return "NONE";
        } else {
            throw null;
        }
    }

    /**
     * Unlike codeToLetter, an unknown code returns the four-character string "null" instead of
     * throwing.
     */
    public static String statusName(final int code) {
        if (code == 1) {
            return "IDLE";
        } else if (code == 2) {
            return "QUEUING";
        } else if (code == 3) {
            return "QUEUED";
        } else if (code == 4) {
            return "RUNNING";
        } else {
            return "null";
        }
    }
}
