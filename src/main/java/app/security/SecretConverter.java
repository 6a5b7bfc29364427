package app.security;

import org.apache.commons.codec.binary.Base32;
import org.apache.commons.codec.binary.Hex;

/**
 * Turns an OTP secret given as Base32 text into the hex text of its key bytes, the form the app
 * stores (read back with WhiteBoxCrypto.fromHex).
 */
public class SecretConverter {
    public String convert(String base32Secret) {
        return Hex.encodeHexString(new Base32().decode(base32Secret));
    }
}
