// Firebase In-App Messaging's Logging (R8-renamed internal)
package vb;

import android.util.Log;

public final class c_2 {
    private static final String TAG = "FIAM.Headless";

    private c_2() {
    }

    public static void S(String message) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, message);
        }
    }

    public static void T(String message) {
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, message);
        }
    }
}
