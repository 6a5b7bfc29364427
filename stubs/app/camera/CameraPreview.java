// Stand-in for the ZXing scanner view library's CameraPreview (not on Maven Central): connects the open camera's frames to the scanner view.
package camera;

public final class CameraPreview {
    public CameraWrapper cameraWrapper;
    public FrameCamera.PreviewCallback callback;
    public boolean previewing;

    public CameraPreview(CameraWrapper cameraWrapper, FrameCamera.PreviewCallback callback) {
        this.cameraWrapper = cameraWrapper;
        this.callback = callback;
    }

    public void startCameraPreview() {
        if (cameraWrapper != null) {
            previewing = true;
            cameraWrapper.camera.setPreviewCallback(callback);
        }
    }

    public void stopCameraPreview() {
        if (cameraWrapper != null) {
            previewing = false;
            cameraWrapper.camera.setPreviewCallback(null);
        }
    }
}
