// Stand-in for the ZXing scanner view library's ZXingScannerView (not on Maven Central).
package scanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import camera.BaseScannerView;
import camera.FrameCamera;

import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;

import decoding.DecodeTask;

/**
 * Decodes each preview frame with ZXing; the first hit stops the preview and goes, on the main thread,
 * to the result handler, which is then cleared (set it again to scan again).
 */
public class ScannerView extends BaseScannerView {
    public interface ResultHandler {
        void handleScanResult(Result result);
    }

    private final MultiFormatReader reader = new MultiFormatReader();
    private volatile ResultHandler resultHandler;

    public ScannerView(Context context) {
        super(context);
    }

    public void setResultHandler(ResultHandler handler) {
        this.resultHandler = handler;
    }

    @Override
    public void onPreviewFrame(byte[] data, int width, int height, FrameCamera camera) {
        if (resultHandler == null) {
            return;
        }
        Result result;
        try {
            synchronized (reader) {
                result = new DecodeTask(data, width, height).decode(reader);
            }
        } catch (ReaderException e) {
            result = null;
        }
        if (result != null) {
            final Result hit = result;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ResultHandler handler = resultHandler;
                    resultHandler = null;
                    stopCameraPreview();
                    if (handler != null) {
                        handler.handleScanResult(hit);
                    }
                }
            });
        }
    }
}
