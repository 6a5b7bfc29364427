package app.bytes;

import com.bumptech.glide.load.engine.Resource;

import java.util.Objects;

/**
 * A {@link Resource} that wraps a byte array.
 */
public class ByteArrayResource implements Resource<byte[]> {

    public final byte[] bytes;

    /**
     * @param bytes the received bytes of data.
     */
    public ByteArrayResource(byte[] bytes) {
        // A null array fails here with this message, so getSize and get never see null.
        this.bytes = Objects.requireNonNull(bytes, "Argument must not be null");
    }

    /**
     * Returns the size of the received bytes.
     */
    @Override
    public int getSize() {
        return bytes.length;
    }

    /**
     * Returns the received bytes.
     */
    @Override
    public byte[] get() {
        return bytes;
    }

    /**
     * Returns the type of the received byte array.
     *
     * @return The type of the received bytes.
     */
    @Override
    public Class<byte[]> getResourceClass() {
        return byte[].class;
    }

    /**
     * Nothing is released here. The array stays held by reference until the resource itself is
     * dropped.
     */
    @Override
    public void recycle() {

    }
}
