// Stand-in for the ZXing scanner view library's CameraWrapper (not on Maven Central): an open camera and its id.
package camera;

public final class CameraWrapper {
    public final FrameCamera camera;
    public final int cameraId;

    public CameraWrapper(FrameCamera camera, int cameraId) {
        this.camera = camera;
        this.cameraId = cameraId;
    }
}
