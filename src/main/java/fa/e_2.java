// Firebase In-App Messaging's FetchEligibleCampaignsResponse proto (R8-renamed internal)
package fa;

public class e_2 extends protobuf.GeneratedMessageLite {
    private static final e_2 DEFAULT = new e_2();
    long expirationEpochTimestampMillis;

    /** The default instance. */
    public static e_2 A() {
        return DEFAULT;
    }

    /** The expiration time in epoch milliseconds. */
    public long B() {
        return expirationEpochTimestampMillis;
    }

    public static void z(e_2 response, long value) {
        response.expirationEpochTimestampMillis = value;
    }

    /** dynamicMethod: NEW_BUILDER gives a builder over the default instance. */
    public Object q(protobuf.GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        return new b_2();
    }

    /** The response's builder. */
    public static final class b_2 extends protobuf.GeneratedMessageLite.Builder {
        public b_2() {
            super(DEFAULT);
        }
    }
}
