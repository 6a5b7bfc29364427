// Firebase In-App Messaging's ClientAppInfo proto (in-tree stand-in for an internal class)
package inappmessaging.proto;

import protobuf.GeneratedMessageLite;

/**
 * The static setters write straight into the instance they are given, so they are meant for a
 * builder's instance after copyOnWrite.
 */
public class ClientAppInfo extends GeneratedMessageLite {
    /**
     * Every builder from newBuilder starts on this one shared object; setting fields before
     * copyOnWrite would change the default for all later builders.
     */
    private static final ClientAppInfo DEFAULT = new ClientAppInfo();
    String gmpAppId;
    String appInstanceId;
    String appInstanceIdToken;

    public static GeneratedMessageLite.Builder newBuilder() {
        return new GeneratedMessageLite.Builder(DEFAULT);
    }

    /**
     * Makes no copy itself, so the caller must call copyOnWrite on the builder first.
     */
    public static void setGmpAppId(ClientAppInfo info, String value) {
        info.gmpAppId = value;
    }

    public static void setAppInstanceId(ClientAppInfo info, String value) {
        info.appInstanceId = value;
    }

    public static void setAppInstanceIdToken(ClientAppInfo info, String value) {
        info.appInstanceIdToken = value;
    }
}
