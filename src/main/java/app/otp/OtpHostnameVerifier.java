package app.otp;

import android.util.Log;

import com.example.ttsecurify.id.otp.OnlineOTP;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Accepts a host only when it exactly equals the current dynamicHostname.
 */
public class OtpHostnameVerifier implements HostnameVerifier {
    public final OnlineOTP onlineOTP;

    public OtpHostnameVerifier(OnlineOTP onlineOTP) {
        this.onlineOTP = onlineOTP;
    }

    @Override // javax.net.ssl.HostnameVerifier
    public boolean verify(String str, SSLSession sSLSession) {
        Log.e("CipherUsed", sSLSession.getCipherSuite());
        // The comparison is case-sensitive and does no wildcard matching.
        return str.compareTo(this.onlineOTP.dynamicHostname) == 0;
    }
}
