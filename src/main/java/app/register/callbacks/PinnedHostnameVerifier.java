/*
 * Checks TLS hostnames against one fixed host given at construction. It logs the negotiated cipher
 * suite, and the match is exact and case-sensitive, with no wildcard handling.
 */
package app.register.callbacks;

import android.util.Log;

import com.example.ttsecurify.id.register.RegisterUser;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class PinnedHostnameVerifier implements HostnameVerifier {
    public final String expectedHost;

    public PinnedHostnameVerifier(RegisterUser context, String pinnedHostname) {
        this.expectedHost = pinnedHostname;
    }

    /**
     * compareTo returns 0 only for identical strings, so "Example.com" and "example.com" do not
     * match.
     */
    @Override
    public boolean verify(String hostname, SSLSession session) {
        // Logs the negotiated cipher suite
        Log.e("CipherUsed", session.getCipherSuite());

        // Perform hostname comparison directly against the pinned host
        return hostname.compareTo(expectedHost) == 0;
    }
}
