// Stand-in for the ZXing scanner view library's camera start runnable (not on Maven Central).
package camera;

import android.os.Handler;
import android.os.Looper;

/** Opens the camera on the camera thread, then sets up the view's preview on the main thread. */
public final class CameraStartTask implements Runnable {
    public final CameraThread cameraThread;
    public final int cameraId;

    public CameraStartTask(CameraThread cameraThread, int cameraId) {
        this.cameraThread = cameraThread;
        this.cameraId = cameraId;
    }

    @Override
    public void run() {
        final CameraWrapper wrapper = new CameraWrapper(FrameCamera.open(cameraId), cameraId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                cameraThread.view.setupCameraPreview(wrapper);
            }
        });
    }
}
