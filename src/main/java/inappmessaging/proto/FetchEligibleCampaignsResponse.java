// Firebase In-App Messaging's FetchEligibleCampaignsResponse proto (in-tree stand-in for an internal class)
package inappmessaging.proto;

import protobuf.GeneratedMessageLite;

public class FetchEligibleCampaignsResponse extends GeneratedMessageLite {
    private static final FetchEligibleCampaignsResponse DEFAULT = new FetchEligibleCampaignsResponse();
    long expirationEpochTimestampMillis;

    public static FetchEligibleCampaignsResponse getDefaultInstance() {
        return DEFAULT;
    }

    /** The expiration time in epoch milliseconds. */
    public long getExpirationEpochTimestampMillis() {
        return expirationEpochTimestampMillis;
    }

    public static void setExpirationEpochTimestampMillis(FetchEligibleCampaignsResponse response, long value) {
        response.expirationEpochTimestampMillis = value;
    }

    /** NEW_BUILDER gives a builder over the default instance. */
    public Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        return new Builder();
    }

    /** The response's builder. */
    public static final class Builder extends GeneratedMessageLite.Builder {
        public Builder() {
            super(DEFAULT);
        }
    }
}
