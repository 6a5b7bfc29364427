/*
 * A Runnable that logs the stored throwable's message under the "QR Error" tag, prefixed "QR
 * FAILED:", when it runs.
 */
package com.example.ttsecurify.id.register;

import android.util.Log;

import app.util.StringBuilders;

public class QrErrorTask implements Runnable {
    public final Throwable error;

    public QrErrorTask(QRRegistration.ErrorHandler errorHandler, Throwable error) {
        this.error = error;
    }

    @Override
    public void run() {
        Log.e("QR Error", StringBuilders.create("QR FAILED:  ").append(this.error.getMessage()).toString());
    }
}
