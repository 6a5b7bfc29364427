// Stand-in for the ZXing scanner view library's BarcodeScannerView (not on Maven Central).
package camera;

import android.content.Context;
import android.widget.FrameLayout;

/** A scanner view: its open camera, the preview feeding this view's onPreviewFrame, and the camera thread. */
public abstract class BaseScannerView extends FrameLayout implements FrameCamera.PreviewCallback {
    public CameraWrapper cameraWrapper;
    public CameraPreview preview;
    public CameraThread cameraThread;

    public BaseScannerView(Context context) {
        super(context);
    }

    /** On the main thread, once the camera is open. */
    public void setupCameraPreview(CameraWrapper wrapper) {
        cameraWrapper = wrapper;
        if (wrapper != null) {
            preview = new CameraPreview(wrapper, this);
            preview.startCameraPreview();
        }
    }

    public void stopCameraPreview() {
        if (preview != null) {
            preview.stopCameraPreview();
        }
    }
}
