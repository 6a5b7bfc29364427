// Stand-in for the device camera (android.hardware.Camera) behind QRReader's scanner view: its frames are handed in by whoever drives the run or test.
package camera;

import android.graphics.Bitmap;

/**
 * An open "camera": while a preview callback is set, each frame given to onFrame goes to it on the
 * caller's thread, as a camera delivers preview frames to its callback.
 */
public final class FrameCamera {
    /** Receives preview frames (the first width*height bytes are the luminance plane, as in NV21). */
    public interface PreviewCallback {
        void onPreviewFrame(byte[] data, int width, int height, FrameCamera camera);
    }

    public final int cameraId;
    private volatile PreviewCallback callback;
    private volatile boolean released;

    private FrameCamera(int cameraId) {
        this.cameraId = cameraId;
    }

    public static FrameCamera open(int cameraId) {
        return new FrameCamera(cameraId);
    }

    public void setPreviewCallback(PreviewCallback callback) {
        this.callback = callback;
    }

    public void release() {
        released = true;
        callback = null;
    }

    /** One frame from the device; false when the camera is released or no preview takes frames. */
    public boolean onFrame(byte[] data, int width, int height) {
        PreviewCallback cb = callback;
        if (released || cb == null) {
            return false;
        }
        cb.onPreviewFrame(data, width, height, this);
        return true;
    }

    public boolean onFrame(Bitmap frame) {
        return onFrame(toLuminance(frame), frame.getWidth(), frame.getHeight());
    }

    /** The luminance plane of an image (ZXing's RGB weighting: (r + 2g + b) / 4). */
    public static byte[] toLuminance(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] luminance = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            luminance[i] = (byte) ((((p >> 16) & 0xFF) + 2 * ((p >> 8) & 0xFF) + (p & 0xFF)) / 4);
        }
        return luminance;
    }
}
