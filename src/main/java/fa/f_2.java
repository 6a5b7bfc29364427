// Firebase In-App Messaging's InAppMessagingSdkServingGrpc (R8-renamed internal)
package fa;

public final class f_2 {
    /** The FetchEligibleCampaigns method descriptor, built on first use. */
    public static volatile grpc.MethodDescriptor a;

    private f_2() {
    }
}
