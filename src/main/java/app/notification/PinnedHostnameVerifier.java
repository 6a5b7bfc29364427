/*
 * Accepts a TLS peer only when the requested hostname equals the server host held on the tenants
 * page. The session is read only to log its cipher suite.
 */
package app.notification;

import android.util.Log;

import com.example.ttsecurify.id.tenant.TenantsPage;

import java.util.Objects;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public final class PinnedHostnameVerifier implements HostnameVerifier {
    public final TenantsPage page;

    public PinnedHostnameVerifier(TenantsPage tenantsPage) {
        this.page = tenantsPage;
    }

    @Override
    public final boolean verify(String hostname, SSLSession session) {
        TenantsPage tenantsPage = this.page;
        Objects.requireNonNull(tenantsPage);
        Log.e("CipherUsed2", session.getCipherSuite());
        // Only the configured host is accepted, compared without any ":port" part
        if (tenantsPage.serverHost.contains(":")) {
            // For example, a serverHost of host:8443 is compared as host. compareTo is
            // case-sensitive, so HOST would be rejected.
            return hostname.compareTo(tenantsPage.serverHost.split(":")[0]) == 0;
        }
        return hostname.compareTo(tenantsPage.serverHost) == 0;
    }
}
