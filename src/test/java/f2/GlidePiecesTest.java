package f2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import app.media.BufferMediaDataSource;

import com.bumptech.glide.load.resource.bytes.BytesResource;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import transform.IdentityTransform;

@RunWith(RobolectricTestRunner.class)
public class GlidePiecesTest {

    @Test
    @SuppressWarnings("unchecked")
    public void resourcesGiveBackBytesAndOptionsWriteTheirKey() throws Exception {
        byte[] bytes = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
        BytesResource resource = new BytesResource(bytes);
        assertSame(bytes, resource.get());
        assertEquals(10, resource.getSize());

        // Only the first six bytes are the media: the size is the limit, reads stop there.
        BufferMediaDataSource source = new BufferMediaDataSource(null, (ByteBuffer) ByteBuffer.wrap(bytes).limit(6));
        assertEquals(6, source.getSize());
        byte[] out = new byte[8];
        assertEquals(4, source.readAt(2, out, 1, 8));
        assertArrayEquals(new byte[]{0, 3, 4, 5, 6, 0, 0, 0}, out);
        assertEquals(-1, source.readAt(6, out, 0, 8));

        f_2<Integer> quality = new f_2<>("quality", 90, (key, value, digest) -> {
            digest.update(key);
            digest.update(ByteBuffer.allocate(4).putInt(value).array());
        });
        f_2<Boolean> flag = f_2.a("flag", true);
        g_2 options = new g_2();
        assertEquals(Integer.valueOf(90), options.c(quality));
        g_2 other = new g_2();
        other.b.put(quality, 75);
        other.b.put(flag, false);
        options.d(other);
        assertEquals(Integer.valueOf(75), options.c(quality));
        assertEquals(Boolean.FALSE, options.c(flag));
        MessageDigest written = MessageDigest.getInstance("SHA-256");
        options.updateDiskCacheKey(written);
        MessageDigest expected = MessageDigest.getInstance("SHA-256");
        expected.update("quality".getBytes(StandardCharsets.UTF_8));
        expected.update(ByteBuffer.allocate(4).putInt(75).array());
        assertArrayEquals(expected.digest(), written.digest());

        IdentityTransform<byte[]> identity = (IdentityTransform<byte[]>) IdentityTransform.instance;
        assertSame(resource, identity.transform(RuntimeEnvironment.getApplication(), resource, 1, 1));
    }
}
