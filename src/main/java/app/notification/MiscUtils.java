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
     * A flag of 0 means the checked value was null; any other flag returns at once.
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
        sanitizeStackTrace(ex, MiscUtils.class.getName());
        throw ex;
    }

    /** Drops the stack frames up to the last one of classNameToDrop. */
    private static void sanitizeStackTrace(final Throwable throwable, final String classNameToDrop) {
        final StackTraceElement[] stackTrace = throwable.getStackTrace();
        int lastIndex = -1;
        for (int i = 0; i < stackTrace.length; i++) {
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
     * Values 1 to 4 come back unchanged; any other value throws NullPointerException.
     */
    public static int normalizeCode(final int n) {
        if (n == 1) {
            return 1;
        } else if (n == 2) {
            return 2;
        } else if (n == 3) {
            return 3;
        } else if (n == 4) {
            return 4;
        } else {
            throw null;
        }
    }

    /**
     * Integer math, multiplied before dividing: i=3, i2=10, i3=4, i4=1 gives 30/4 = 7, plus 1 = 8.
     * An i3 of 0 throws ArithmeticException.
     */
    public static int scaleAndOffset(final int i, final int i2, final int i3, final int i4) {
        return i2 * i / i3 + i4;
    }

    public static AlertDialog buildAlertDialog(final TenantsPage page) {
        return new AlertDialog.Builder(page).create();
    }

    public static String appendAndGet(final TextSource stringSource, final StringBuilder sb) {
        sb.append(stringSource.getText());
        return sb.toString();
    }

    public static String concatToString(final String str, final Object obj) {
        final StringBuilder sb = new StringBuilder();
        sb.append(str);
        sb.append(obj);
        return sb.toString();
    }

    public static String concatThree(final String str, final String str2, final String str3) {
        final StringBuilder sb = new StringBuilder();
        sb.append(str);
        sb.append(str2);
        sb.append(str3);
        return sb.toString();
    }

    /**
     * Returns the builder so callers can keep appending.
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

    public static StringBuilder concatPair(final String str, final String str2) {
        final StringBuilder sb = new StringBuilder();
        sb.append(str);
        sb.append(str2);
        return sb;
    }

    /**
     * Copies first, so later changes to the passed map do not show through.
     */
    public static Map copyAsUnmodifiable(final HashMap hashMap) {
        return Collections.unmodifiableMap(new HashMap<Object, Object>((Map<?, ?>) hashMap));
    }

    /**
     * 4 maps to "NONE"; any value outside 1 to 4 throws NullPointerException.
     */
    public static String codeToLetter(final int n) {
        if (n == 1) {
            return "A";
        } else if (n == 2) {
            return "B";
        } else if (n == 3) {
            return "C";
        } else if (n == 4) {
            return "NONE";
        } else {
            throw null;
        }
    }

    /**
     * Unlike codeToLetter, an unknown value returns the text "null" instead of throwing.
     */
    public static String statusName(final int n) {
        if (n == 1) {
            return "IDLE";
        } else if (n == 2) {
            return "QUEUING";
        } else if (n == 3) {
            return "QUEUED";
        } else if (n == 4) {
            return "RUNNING";
        } else {
            return "null";
        }
    }
}
