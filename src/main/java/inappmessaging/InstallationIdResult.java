// Firebase In-App Messaging's InstallationIdResult (in-tree stand-in for an internal class)
package inappmessaging;

import com.google.firebase.installations.InstallationTokenResult;

/**
 * Pairs an installation id with its token result; both are final, set once with no null check, and
 * returned as given by the two accessors.
 */
public class InstallationIdResult {
    private final String installationId;
    private final InstallationTokenResult installationTokenResult;

    public InstallationIdResult(String installationId, InstallationTokenResult token) {
        this.installationId = installationId;
        this.installationTokenResult = token;
    }

    public String installationId() {
        return installationId;
    }

    public InstallationTokenResult installationTokenResult() {
        return installationTokenResult;
    }
}
