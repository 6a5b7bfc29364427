/*
 * Decodes a barcode from one YUV camera frame with ZXing. The whole frame is wrapped as a
 * luminance source, binarized and decoded with the caller's reader. If nothing is found, it
 * retries once on the inverted image. The reader is reset after every attempt.
 */
package decoding;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/** One camera preview frame (YUV) queued for the code scanner's decoder thread. */
public final class DecodeTask {
    private final byte[] image;
    private final int width;
    private final int height;

    public DecodeTask(byte[] image, int width, int height) {
        this.image = image;
        this.width = width;
        this.height = height;
    }

    public Result decode(MultiFormatReader reader) throws ReaderException {
        if (width < 1 || height < 1) {
            return null;
        }
        // The crop covers the whole frame, from offset 0,0 at full width and height, and it is not
        // mirrored.
        LuminanceSource source = new PlanarYUVLuminanceSource(image, width, height, 0, 0, width, height, false);
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (NotFoundException e) {
            // This second pass catches light-on-dark codes. A NotFoundException thrown here
            // propagates to the caller.
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source.invert())));
        } finally {
            // Running in finally clears the state kept by decodeWithState, whether decoding
            // succeeded or threw, so the next frame starts fresh.
            reader.reset();
        }
    }
}
