// Stand-in for com.budiyev.android.codescanner.DecodeCallback (code-scanner library, not on Maven Central).
package com.budiyev.android.codescanner;

import com.google.zxing.Result;

/** Told each decoded code (on the decoder thread). */
public interface DecodeCallback {
    void onDecoded(Result result);
}
