/*
 * Checks that BufferMediaDataSource treats the buffer's limit as the end of the media, both for
 * getSize and for readAt.
 */
package app.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BufferMediaDataSourceTest {

    @Test
    public void readsStopAtTheBuffersLimit() throws Exception {
        byte[] bytes = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};

        // Only the first six bytes are the media: the size is the limit, reads stop there.
        BufferMediaDataSource source = new BufferMediaDataSource(null, ByteBuffer.wrap(bytes).limit(6));
        assertEquals(6, source.getSize());
        byte[] out = new byte[8];
        // Reading from position 2 into out at offset 1 copies the values 3 to 6 (positions 2 to 5)
        // and returns 4, the count left before limit 6.
        assertEquals(4, source.readAt(2, out, 1, 8));
        assertArrayEquals(new byte[]{0, 3, 4, 5, 6, 0, 0, 0}, out);
        // Position 6 equals the limit, so the read returns -1.
        assertEquals(-1, source.readAt(6, out, 0, 8));
    }
}
