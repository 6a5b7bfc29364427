package com.budiyev.android.codescanner;

import android.os.Process;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.example.ttsecurify.id.register.QRRegistration;
import com.example.ttsecurify.id.register.QrResponseTask;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;

import decoding.DecodeTask;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Runs decoding on one background thread. At most one pending task sits in f, and it is read and
 * cleared only while holding lock d.
 */
public final class b_2 {
    public final MultiFormatReader a = new MultiFormatReader();
    public final a_2 b = new a_2();
    public final Object d = new Object();
    public final b_3 c;
    public volatile DecodeTask f;
    public volatile DecodeCallback decodeListener;
    public volatile int g;

    public b_2(
            @NonNull b_3 host,
            @Nullable Thread.UncaughtExceptionHandler exceptionHandler,
            @NonNull List<BarcodeFormat> formats,
            @Nullable DecodeCallback resultCallback) {
        // A Throwable rethrown from run ends the decoder thread and reaches this handler.
        b.setUncaughtExceptionHandler(exceptionHandler);
        final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        // The hints are set once, and every task decodes with this same reader a.
        a.setHints(hints);
        decodeListener = resultCallback;
        c = host;
        g = 1;
    }

    /**
     * Records the state and reports whether a result may be delivered. Only state 4 can be
     * refused: a scanner value o of 3 refuses it, and a value of 1 sets v and posts k to c before
     * allowing it.
     */
    public static boolean a(b_2 decoder, int state) {
        decoder.g = state;
        CodeScanner.DecoderStateListener listener = (CodeScanner.DecoderStateListener) decoder.c;
        boolean allowed = true;
        // A decoded result (state 4) may be rejected depending on the scanner's own state
        if (state == 4) {
            int scannerState = listener.scanner.o;
            if (scannerState == 3) {
                allowed = false;
            } else if (scannerState == 1) {
                listener.scanner.v = true;
                CodeScanner scanner = listener.scanner;
                scanner.c.post(scanner.k);
            }
        }
        return allowed;
    }

    public final class a_2 extends Thread {
        public a_2() {
            super("cs-decoder");
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        public void run() {
            // Background priority keeps decoding from competing with the UI thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            for (; ; ) {
                // State 2 is set at the start of every round, including after a failed decode.
                a(b_2.this, 2);
                Result result;
                try {
                    for (; ; ) {
                        DecodeTask task;
                        synchronized (b_2.this.d) {
                            task = b_2.this.f;
                            if (task != null) {
                                // The slot is cleared under the lock, so the same task is never
                                // decoded twice.
                                b_2.this.f = null;
                            } else {
                                try {
                                    // After waking, the loop checks f again, so a wakeup with no
                                    // task just waits again.
                                    b_2.this.d.wait();
                                } catch (InterruptedException interruptedException) {
                                    // An interrupt is the only normal exit, and state 5 is
                                    // recorded first.
                                    a(b_2.this, 5);
                                    return;
                                }
                                continue;
                            }
                        }
                        // Decoding runs outside the lock, so a new task can be queued meanwhile.
                        a(b_2.this, 3);
                        result = task.decode(b_2.this.a);
                        break;
                    }
                } catch (ReaderException readerException) {
                    // A frame with no readable code is dropped, and the thread goes back to
                    // waiting.
                    continue;
                } catch (Throwable throwable) {
                    throw throwable;
                }
                if (result != null) {
                    // Drops any task queued while this one was decoding, so it is not decoded
                    // after a hit.
                    b_2.this.f = null;
                    // The result is posted to the activity's UI thread only if state 4 is allowed.
                    // With no callback, it is discarded.
                    if (a(b_2.this, 4)) {
                        DecodeCallback callback = b_2.this.decodeListener;
                        if (callback != null) {
                            QRRegistration.ResultHandler scanCallback = (QRRegistration.ResultHandler) callback;
                            scanCallback.registration.runOnUiThread(new QrResponseTask(scanCallback, result));
                        }
                    }
                }
            }
        }
    }

    /**
     * Interface to observe decoder state changes
     */
    public interface b_3 {
    }

}
