// Stand-in for the ZXing scanner view library's CameraHandlerThread (not on Maven Central): the thread cameras are opened on.
package camera;

import android.os.HandlerThread;

public final class CameraThread extends HandlerThread {
    public final BaseScannerView view;

    /** Started at once, so its looper is ready for CameraStartTask. */
    public CameraThread(BaseScannerView view) {
        super("CameraHandlerThread");
        this.view = view;
        start();
    }
}
