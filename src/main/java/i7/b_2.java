// Firebase In-App Messaging's ClientSignals proto (R8-renamed internal)
package i7;

public class b_2 extends protobuf.GeneratedMessageLite {
    private static final b_2 DEFAULT = new b_2();
    String appVersion;
    String timeZone;
    String platformVersion;
    String languageCode;

    public static protobuf.GeneratedMessageLite.Builder D() {
        return new protobuf.GeneratedMessageLite.Builder(DEFAULT);
    }

    public static void z(b_2 signals, String value) {
        signals.appVersion = value;
    }

    public static void A(b_2 signals, String value) {
        signals.timeZone = value;
    }

    public static void B(b_2 signals, String value) {
        signals.platformVersion = value;
    }

    public static void C(b_2 signals, String value) {
        signals.languageCode = value;
    }
}
