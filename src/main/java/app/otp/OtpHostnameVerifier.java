/*
 * Accepts a TLS host only when its name exactly and case-sensitively matches the OnlineOTP's
 * current dynamicHostname, and logs the negotiated cipher suite on each check.
 */
package app.otp;

import android.util.Log;

import com.example.ttsecurify.id.otp.OnlineOTP;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class OtpHostnameVerifier implements HostnameVerifier {
    public final OnlineOTP onlineOTP;

    public OtpHostnameVerifier(OnlineOTP onlineOTP) {
        this.onlineOTP = onlineOTP;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        Log.e("CipherUsed", session.getCipherSuite());
        return hostname.compareTo(this.onlineOTP.dynamicHostname) == 0;
    }
}
