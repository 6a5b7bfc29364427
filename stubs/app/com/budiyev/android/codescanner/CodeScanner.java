// Stand-in for com.budiyev.android.codescanner.CodeScanner (code-scanner library, not on Maven Central); frames come from whoever feeds onPreviewFrame, not from a camera.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import camera.FrameCamera;

import com.google.zxing.BarcodeFormat;

import decoding.DecodeTask;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Runs the decoder (b_2) while the preview is active. The camera is a device: a frame (luminance/YUV
 * bytes or a Bitmap) is handed to onPreviewFrame by whoever drives the scanner. Field names c, k, o, v
 * are the ones the in-tree decoder b_2 reads.
 */
public final class CodeScanner {
    public static final List<BarcodeFormat> ALL_FORMATS =
            Collections.unmodifiableList(Arrays.asList(BarcodeFormat.values()));

    /** Main-thread handler. */
    public final Handler c = new Handler(Looper.getMainLooper());
    /** Stops the preview after a hit in single mode (posted by the decoder). */
    public final Runnable k = new StopPreviewTask();
    /** Scan mode: 1 single (the preview stops after a hit), 2 continuous, 3 preview only. */
    public volatile int o = 1;
    /** Stopping preview. */
    public volatile boolean v;

    public final Context context;
    public final CodeScannerView view;
    private final Object lock = new Object();
    private volatile DecodeCallback decodeCallback;
    private volatile ErrorCallback errorCallback;
    private volatile b_2 decoder;
    private volatile boolean previewActive;

    public CodeScanner(Context context, CodeScannerView view) {
        this.context = context;
        this.view = view;
    }

    /** Also reaches a decoder that is already running. */
    public void setDecodeCallback(DecodeCallback callback) {
        synchronized (lock) {
            decodeCallback = callback;
            b_2 running = decoder;
            if (running != null) {
                running.decodeListener = callback;
            }
        }
    }

    public void setErrorCallback(ErrorCallback callback) {
        errorCallback = callback;
    }

    /** Starts the decoder on first use and takes frames again. */
    public void startPreview() {
        synchronized (lock) {
            if (decoder == null) {
                decoder = new b_2(new DecoderStateListener(this), new DecoderExceptionHandler(), ALL_FORMATS, decodeCallback);
                decoder.b.start();
            }
            v = false;
            previewActive = true;
        }
    }

    /** Stops the preview and the decoder thread. */
    public void releaseResources() {
        synchronized (lock) {
            previewActive = false;
            v = false;
            b_2 running = decoder;
            decoder = null;
            if (running != null) {
                running.b.interrupt();
            }
        }
    }

    /**
     * One preview frame (the first width*height bytes are its luminance, as in a camera's NV21 frame).
     * Queued for the decoder, replacing a frame still waiting; false when the preview is not taking frames.
     */
    public boolean onPreviewFrame(byte[] data, int width, int height) {
        synchronized (lock) {
            b_2 running = decoder;
            if (running == null || !previewActive || v || o == 3) {
                return false;
            }
            synchronized (running.d) {
                running.f = new DecodeTask(data, width, height);
                running.d.notify();
            }
            return true;
        }
    }

    public boolean onPreviewFrame(Bitmap frame) {
        return onPreviewFrame(FrameCamera.toLuminance(frame), frame.getWidth(), frame.getHeight());
    }

    /** The decoder's state listener (b_2 reads the owning scanner from it). */
    public static final class DecoderStateListener implements b_2.b_3 {
        public final CodeScanner scanner;

        public DecoderStateListener(CodeScanner scanner) {
            this.scanner = scanner;
        }
    }

    final class StopPreviewTask implements Runnable {
        @Override
        public void run() {
            previewActive = false;
            v = false;
        }
    }

    /** A failure on the decoder thread ends the scan and goes to the error callback. */
    final class DecoderExceptionHandler implements Thread.UncaughtExceptionHandler {
        @Override
        public void uncaughtException(Thread thread, Throwable error) {
            synchronized (lock) {
                previewActive = false;
                v = false;
                decoder = null;
            }
            ErrorCallback callback = errorCallback;
            if (callback != null) {
                callback.onError(error);
            } else {
                Log.e("CodeScanner", "decoder failed", error);
            }
        }
    }
}
