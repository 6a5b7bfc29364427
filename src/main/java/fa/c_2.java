// Firebase In-App Messaging's ClientAppInfo proto (R8-renamed internal)
package fa;

public class c_2 extends ga.v_2 {
    private static final c_2 DEFAULT = new c_2();
    String gmpAppId;
    String appInstanceId;
    String appInstanceIdToken;

    public static ga.v_2.a_2 C() {
        return new ga.v_2.a_2(DEFAULT);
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
