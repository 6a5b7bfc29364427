/*
 * Serves media bytes to Android's media framework from an in-memory ByteBuffer, using its limit as
 * the size and repositioning it for each random-access read.
 */
package app.media;

import android.media.MediaDataSource;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class BufferMediaDataSource extends MediaDataSource {

    public final ByteBuffer buffer;

    public BufferMediaDataSource(MediaLoader.BufferOwner owner, ByteBuffer buffer) {
        super();
        this.buffer = buffer;
    }


    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) {
        if (position >= this.buffer.limit()) {
            return -1; // -1 indicates EOF
        }
        ((Buffer) this.buffer).position((int) position);
        // Clamps to the bytes left before the limit, e.g. limit 100, position 90, size 32 gives
        // 10.
        int remaining = Math.min(size, this.buffer.remaining());
        this.buffer.get(buffer, offset, remaining);
        return remaining;
    }

    @Override
    public long getSize() {
        return buffer.limit();
    }

    @Override
    public void close() {
    }
}
