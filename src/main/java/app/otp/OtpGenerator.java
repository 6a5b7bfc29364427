package app.otp;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class implements the OtpGenerator class to generate the OTP in the app.
 */
public class OtpGenerator {
    public static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * Computes the HMAC-SHA1 of the data with the given key as a lowercase hex string.
     */
    public static String hmacSha1Hex(String data, String key) throws InvalidKeyException,
            NoSuchAlgorithmException {
        SecretKeySpec signingKey;
        // getBytes uses the platform default charset, so non-ASCII keys or data may hash
        // differently under another charset.
        signingKey = new SecretKeySpec(key.getBytes(), "HmacSHA1");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(signingKey);
        byte[] rawHmac = mac.doFinal(data.getBytes());
        char[] hexChars = new char[rawHmac.length * 2];
        for (int j = 0; j < rawHmac.length; j++) {
            // The mask maps each byte to 0..255 so negative bytes index the table correctly. For
            // example, byte -1 becomes 255 and is written as "ff".
            int v = rawHmac[j] & 0xFF;
            hexChars[j * 2] = HEX_DIGITS[v >>> 4];
            hexChars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }
        return new String(hexChars);
    }


    /**
     * Returns the first six hex characters of the HMAC-SHA1 of the current time step
     * (Unix seconds divided by the given interval), keyed with tenantId + secret.
     */
    public String generateCode(String secret, String tenantId, int stepSeconds) {
        String hash= "";
        try {
            // The time step is seconds divided by stepSeconds. With 30 at 1_700_000_000 s, the
            // step is 56666666, so the result changes every 30 seconds. A stepSeconds of 0 throws
            // ArithmeticException.
            hash = hmacSha1Hex(Integer.toString((int)(System.currentTimeMillis() / 1000L) / stepSeconds), tenantId + secret);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        // The result is six lowercase hex characters, not six decimal digits.
        return hash.substring(0, 6);
    }
}
