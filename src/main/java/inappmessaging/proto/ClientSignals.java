// Firebase In-App Messaging's ClientSignals proto (in-tree stand-in for an internal class)
package inappmessaging.proto;

import protobuf.GeneratedMessageLite;

/**
 * Four string fields set through static setters that change the given instance in place, meant for
 * a builder's instance once copyOnWrite has made it a private copy.
 */
public class ClientSignals extends GeneratedMessageLite {
    /**
     * Shared by every builder from newBuilder; a builder starts with built true, so its first
     * copyOnWrite clones this before any setter runs.
     */
    private static final ClientSignals DEFAULT = new ClientSignals();
    String appVersion;
    String timeZone;
    String platformVersion;
    String languageCode;

    public static GeneratedMessageLite.Builder newBuilder() {
        return new GeneratedMessageLite.Builder(DEFAULT);
    }

    /**
     * Writes directly; on the shared default it would change what every later newBuilder starts
     * from.
     */
    public static void setAppVersion(ClientSignals signals, String value) {
        signals.appVersion = value;
    }

    public static void setTimeZone(ClientSignals signals, String value) {
        signals.timeZone = value;
    }

    public static void setPlatformVersion(ClientSignals signals, String value) {
        signals.platformVersion = value;
    }

    public static void setLanguageCode(ClientSignals signals, String value) {
        signals.languageCode = value;
    }
}
