package app.bytes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import app.media.BufferMediaDataSource;

import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.resource.UnitTransformation;
import com.bumptech.glide.load.resource.bytes.BytesResource;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlidePiecesTest {

    @Test
    public void resourcesGiveBackBytesAndOptionsWriteTheirKey() throws Exception {
        byte[] bytes = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
        BytesResource resource = new BytesResource(bytes);
        assertSame(bytes, resource.get());
        assertEquals(10, resource.getSize());

        // Only the first six bytes are the media: the size is the limit, reads stop there.
        BufferMediaDataSource source = new BufferMediaDataSource(null, ByteBuffer.wrap(bytes).limit(6));
        assertEquals(6, source.getSize());
        byte[] out = new byte[8];
        assertEquals(4, source.readAt(2, out, 1, 8));
        assertArrayEquals(new byte[]{0, 3, 4, 5, 6, 0, 0, 0}, out);
        assertEquals(-1, source.readAt(6, out, 0, 8));

        Option<Integer> quality = Option.disk("quality", 90, (key, value, digest) -> {
            digest.update(key);
            digest.update(ByteBuffer.allocate(4).putInt(value).array());
        });
        Option<Boolean> flag = Option.memory("flag", true);
        Options options = new Options();
        assertEquals(Integer.valueOf(90), options.get(quality));
        Options other = new Options();
        other.set(quality, 75);
        other.set(flag, false);
        options.putAll(other);
        assertEquals(Integer.valueOf(75), options.get(quality));
        assertEquals(Boolean.FALSE, options.get(flag));
        MessageDigest written = MessageDigest.getInstance("SHA-256");
        options.updateDiskCacheKey(written);
        MessageDigest expected = MessageDigest.getInstance("SHA-256");
        expected.update("quality".getBytes(StandardCharsets.UTF_8));
        expected.update(ByteBuffer.allocate(4).putInt(75).array());
        assertArrayEquals(expected.digest(), written.digest());

        UnitTransformation<byte[]> identity = UnitTransformation.get();
        assertSame(resource, identity.transform(RuntimeEnvironment.getApplication(), resource, 1, 1));
    }
}
