// Firebase In-App Messaging's InAppMessagingSdkServingGrpc (R8-renamed internal)
package inappmessaging.proto;

import grpc.MethodDescriptor;

public final class InAppMessagingSdkServingGrpc {
    /** The FetchEligibleCampaigns method descriptor, built on first use. */
    public static volatile MethodDescriptor fetchEligibleCampaignsMethod;

    private InAppMessagingSdkServingGrpc() {
    }
}
