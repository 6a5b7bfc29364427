// Firebase In-App Messaging's InstallationIdResult (R8-renamed internal)
package c9;

import com.google.firebase.installations.InstallationTokenResult;

public class b0_2 {
    private final String a;
    private final InstallationTokenResult b;

    public b0_2(String installationId, InstallationTokenResult token) {
        this.a = installationId;
        this.b = token;
    }

    public String a() {
        return a;
    }

    public InstallationTokenResult b() {
        return b;
    }
}
