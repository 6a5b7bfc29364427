/*
 * Accepts a TLS hostname only when it exactly equals the host given at construction, logging the
 * negotiated cipher suite and the expected host on every check.
 */
package app.handlers;

import android.util.Log;

import com.example.ttsecurify.id.StartActivity;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class LoggingHostnameVerifier implements HostnameVerifier {

    public final String expectedHost;

    public LoggingHostnameVerifier(StartActivity startActivity, String expectedHost) {
        this.expectedHost = expectedHost;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        Log.e("CipherUsed 665 ", session.getCipherSuite());

        Log.e("Line 666", "dynamic_hostname" + this.expectedHost);

        // compareTo returns 0 only for identical strings, so matching is exact and case-sensitive,
        // with no wildcard handling.
        return hostname.compareTo(this.expectedHost) == 0;
    }
}
