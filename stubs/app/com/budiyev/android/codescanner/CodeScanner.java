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
 * Runs the Decoder while the preview is active. The camera is a device: a frame (luminance/YUV
 * bytes or a Bitmap) is handed to onPreviewFrame by whoever drives the scanner. The in-tree Decoder reads
 * mainThreadHandler, stopPreviewTask, scanMode and stoppingPreview.
 */
public final class CodeScanner {
    public static final List<BarcodeFormat> ALL_FORMATS =
            Collections.unmodifiableList(Arrays.asList(BarcodeFormat.values()));

    /** Main-thread handler. */
    public final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    /** Stops the preview after a hit in single mode (posted by the decoder). */
    public final Runnable stopPreviewTask = new StopPreviewTask();
    /** Scan mode: 1 single (the preview stops after a hit), 2 continuous, 3 preview only. */
    public volatile int scanMode = 1;
    /** Stopping preview. */
    public volatile boolean stoppingPreview;

    public final Context context;
    public final CodeScannerView view;
    private final Object lock = new Object();
    private volatile DecodeCallback decodeCallback;
    private volatile ErrorCallback errorCallback;
    private volatile Decoder decoder;
    private volatile boolean previewActive;

    public CodeScanner(Context context, CodeScannerView view) {
        this.context = context;
        this.view = view;
    }

    /** Also reaches a decoder that is already running. */
    public void setDecodeCallback(DecodeCallback callback) {
        synchronized (lock) {
            decodeCallback = callback;
            Decoder running = decoder;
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
                decoder = new Decoder(new DecoderStateListener(this), new DecoderExceptionHandler(), ALL_FORMATS, decodeCallback);
                decoder.thread.start();
            }
            stoppingPreview = false;
            previewActive = true;
        }
    }

    /** Stops the preview and the decoder thread. */
    public void releaseResources() {
        synchronized (lock) {
            previewActive = false;
            stoppingPreview = false;
            Decoder running = decoder;
            decoder = null;
            if (running != null) {
                running.thread.interrupt();
            }
        }
    }

    /**
     * One preview frame (the first width*height bytes are its luminance, as in a camera's NV21 frame).
     * Queued for the decoder, replacing a frame still waiting; false when the preview is not taking frames.
     */
    public boolean onPreviewFrame(byte[] data, int width, int height) {
        synchronized (lock) {
            Decoder running = decoder;
            if (running == null || !previewActive || stoppingPreview || scanMode == 3) {
                return false;
            }
            synchronized (running.lock) {
                running.task = new DecodeTask(data, width, height);
                running.lock.notify();
            }
            return true;
        }
    }

    public boolean onPreviewFrame(Bitmap frame) {
        return onPreviewFrame(FrameCamera.toLuminance(frame), frame.getWidth(), frame.getHeight());
    }

    /** The decoder's state listener (Decoder reads the owning scanner from it). */
    public static final class DecoderStateListener implements Decoder.StateListener {
        public final CodeScanner scanner;

        public DecoderStateListener(CodeScanner scanner) {
            this.scanner = scanner;
        }
    }

    final class StopPreviewTask implements Runnable {
        @Override
        public void run() {
            previewActive = false;
            stoppingPreview = false;
        }
    }

    /** A failure on the decoder thread ends the scan and goes to the error callback. */
    final class DecoderExceptionHandler implements Thread.UncaughtExceptionHandler {
        @Override
        public void uncaughtException(Thread thread, Throwable error) {
            synchronized (lock) {
                previewActive = false;
                stoppingPreview = false;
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
