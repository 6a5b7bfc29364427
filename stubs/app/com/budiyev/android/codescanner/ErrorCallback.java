// Stand-in for com.budiyev.android.codescanner.ErrorCallback (code-scanner library, not on Maven Central).
package com.budiyev.android.codescanner;

/** Told when the scanner fails (on the thread that failed). */
public interface ErrorCallback {
    void onError(Throwable thrown);
}
