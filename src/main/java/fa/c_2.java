// Firebase In-App Messaging's ClientAppInfo proto (R8-renamed internal)
package fa;

public class c_2 extends protobuf.GeneratedMessageLite {
    private static final c_2 DEFAULT = new c_2();
    String gmpAppId;
    String appInstanceId;
    String appInstanceIdToken;

    public static protobuf.GeneratedMessageLite.Builder C() {
        return new protobuf.GeneratedMessageLite.Builder(DEFAULT);
    }

    public static void z(c_2 info, String value) {
        info.gmpAppId = value;
    }

    public static void A(c_2 info, String value) {
        info.appInstanceId = value;
    }

    public static void B(c_2 info, String value) {
        info.appInstanceIdToken = value;
    }
}
