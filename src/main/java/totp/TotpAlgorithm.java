package totp;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Time-based one-time passwords (RFC 6238) over the HOTP dynamic truncation of RFC 4226.
 */
public class TotpAlgorithm {
    /** HMAC per hash mode: 1 is SHA-1 (the RFC 6238 default), 2 SHA-256, 3 SHA-512. */
    private static final String[] HMAC_ALGORITHMS = {null, "HmacSHA1", "HmacSHA256", "HmacSHA512"};

    /**
     * The code of the current time window: key is the raw secret, step the window length in
     * seconds (timeStep of TOTPPage, counted from the Unix epoch), digits the code length, mode the hash.
     */
    public static String generate(byte[] key, int step, int digits, int mode) {
        long counter = (System.currentTimeMillis() / 1000) / step;
        return hotp(key, counter, digits, HMAC_ALGORITHMS[mode]);
    }

    /**
     * RFC 4226: HMAC of the 8-byte big-endian counter, 31 bits taken at the offset given by the
     * low nibble of the last byte, reduced to digits decimal digits with leading zeros.
     */
    public static String hotp(byte[] key, long counter, int digits, String algorithm) {
        byte[] message = new byte[8];
        for (int i = 7; i >= 0; i--) {
            message[i] = (byte) counter;
            counter >>>= 8;
        }
        byte[] hash;
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(key, "RAW"));
            hash = mac.doFinal(message);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        int offset = hash[hash.length - 1] & 0x0F;
        int binary = ((hash[offset] & 0x7F) << 24)
                | ((hash[offset + 1] & 0xFF) << 16)
                | ((hash[offset + 2] & 0xFF) << 8)
                | (hash[offset + 3] & 0xFF);
        long modulus = 1;
        for (int i = 0; i < digits; i++) {
            modulus *= 10;
        }
        StringBuilder code = new StringBuilder(Long.toString(binary % modulus));
        while (code.length() < digits) {
            code.insert(0, '0');
        }
        return code.toString();
    }
}
