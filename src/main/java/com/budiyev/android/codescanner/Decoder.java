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
 * Runs decoding on one background thread. At most one pending task sits in task, and it is read and
 * cleared only while holding lock.
 */
public final class Decoder {
    public final MultiFormatReader reader = new MultiFormatReader();
    public final DecoderThread thread = new DecoderThread();
    public final Object lock = new Object();
    public final StateListener stateListener;
    public volatile DecodeTask task;
    public volatile DecodeCallback decodeListener;
    public volatile int state;

    public Decoder(
            @NonNull StateListener host,
            @Nullable Thread.UncaughtExceptionHandler exceptionHandler,
            @NonNull List<BarcodeFormat> formats,
            @Nullable DecodeCallback resultCallback) {
        // A Throwable rethrown from run ends the decoder thread and reaches this handler.
        thread.setUncaughtExceptionHandler(exceptionHandler);
        final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        // The hints are set once, and every task decodes with this same reader.
        reader.setHints(hints);
        decodeListener = resultCallback;
        stateListener = host;
        state = 1;
    }

    /**
     * Records the state and reports whether a result may be delivered. Only state 4 can be
     * refused: a scan mode of 3 refuses it, and a scan mode of 1 sets stoppingPreview and posts
     * stopPreviewTask to the main thread handler before allowing it.
     */
    public static boolean setState(Decoder decoder, int state) {
        decoder.state = state;
        CodeScanner.DecoderStateListener listener = (CodeScanner.DecoderStateListener) decoder.stateListener;
        boolean allowed = true;
        // A decoded result (state 4) may be rejected depending on the scanner's own state
        if (state == 4) {
            int scannerState = listener.scanner.scanMode;
            if (scannerState == 3) {
                allowed = false;
            } else if (scannerState == 1) {
                listener.scanner.stoppingPreview = true;
                CodeScanner scanner = listener.scanner;
                scanner.mainThreadHandler.post(scanner.stopPreviewTask);
            }
        }
        return allowed;
    }

    public final class DecoderThread extends Thread {
        public DecoderThread() {
            super("cs-decoder");
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        public void run() {
            // Background priority keeps decoding from competing with the UI thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            for (; ; ) {
                // State 2 is set at the start of every round, including after a failed decode.
                setState(Decoder.this, 2);
                Result result;
                try {
                    for (; ; ) {
                        DecodeTask task;
                        synchronized (Decoder.this.lock) {
                            task = Decoder.this.task;
                            if (task != null) {
                                // The slot is cleared under the lock, so the same task is never
                                // decoded twice.
                                Decoder.this.task = null;
                            } else {
                                try {
                                    // After waking, the loop checks task again, so a wakeup with no
                                    // task just waits again.
                                    Decoder.this.lock.wait();
                                } catch (InterruptedException interruptedException) {
                                    // An interrupt is the only normal exit, and state 5 is
                                    // recorded first.
                                    setState(Decoder.this, 5);
                                    return;
                                }
                                continue;
                            }
                        }
                        // Decoding runs outside the lock, so a new task can be queued meanwhile.
                        setState(Decoder.this, 3);
                        result = task.decode(Decoder.this.reader);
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
                    Decoder.this.task = null;
                    // The result is posted to the activity's UI thread only if state 4 is allowed.
                    // With no callback, it is discarded.
                    if (setState(Decoder.this, 4)) {
                        DecodeCallback callback = Decoder.this.decodeListener;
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
    public interface StateListener {
    }

}
