// Firebase In-App Messaging's Logging (in-tree stand-in for an internal class)
package inappmessaging;

import android.util.Log;

public final class Logging {
    private static final String TAG = "FIAM.Headless";

    private Logging() {
    }

    public static void logd(String message) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, message);
        }
    }

    public static void logi(String message) {
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, message);
        }
    }
}
