package app.security;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.binary.Hex;

/**
 * Turns an OTP secret's Base32 text into the hex of that text, the form the app encrypts and
 * stores (TOTPPage reads it back to the Base32 text and decodes the key from it).
 */
public class SecretConverter {
    public String convert(String base32Secret) {
        return Hex.encodeHexString(base32Secret.getBytes(StandardCharsets.UTF_8));
    }
}
