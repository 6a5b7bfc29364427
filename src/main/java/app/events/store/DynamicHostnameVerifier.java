/*
 * Accepts a TLS peer only when its host name equals the dynamic_hostname preference, which is read
 * from the client's preferences on every check.
 */
package app.events.store;

import android.util.Log;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class DynamicHostnameVerifier implements HostnameVerifier {
    public final ApiClient client;

    public DynamicHostnameVerifier(ApiClient client) {
        this.client = client;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        Log.e(
                "CipherUsed VolleyRequest Icerisinde Çalışan getSocketFactory() aadw",
                session.getCipherSuite() + "Tsonuc:" + hostname.compareTo(client.prefs.getString("dynamic_hostname","")));

        // compareTo returns 0 only for an identical string, so any difference in case or a
        // wildcard name is rejected.
        return hostname.compareTo(client.prefs.getString("dynamic_hostname","")) == 0;
    }
}
