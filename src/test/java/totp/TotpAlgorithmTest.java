package totp;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.binary.Base32;
import org.junit.Test;

/** RFC 6238 appendix B (SHA-1, 30-second steps from the Unix epoch) for the secret TOTPPage decodes. */
public class TotpAlgorithmTest {
    @Test
    public void codesMatchTheRfc6238TestVectors() {
        byte[] key = new Base32().decode("GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ");
        assertEquals("12345678901234567890", new String(key, StandardCharsets.US_ASCII));
        long[] times = {59L, 1111111109L, 1111111111L, 1234567890L, 2000000000L, 20000000000L};
        String[] codes = {"94287082", "07081804", "14050471", "89005924", "69279037", "65353130"};
        for (int i = 0; i < times.length; i++) {
            assertEquals(codes[i], TotpAlgorithm.hotp(key, times[i] / 30, 8, "HmacSHA1"));
            assertEquals(codes[i].substring(2), TotpAlgorithm.hotp(key, times[i] / 30, 6, "HmacSHA1"));
        }
    }
}
