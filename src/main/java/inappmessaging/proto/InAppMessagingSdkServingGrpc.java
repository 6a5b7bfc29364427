// Firebase In-App Messaging's InAppMessagingSdkServingGrpc (in-tree stand-in for an internal class)
package inappmessaging.proto;

import grpc.MethodDescriptor;

public final class InAppMessagingSdkServingGrpc {
    /** The FetchEligibleCampaigns method descriptor, built on first use. */
    public static volatile MethodDescriptor fetchEligibleCampaignsMethod;

    private InAppMessagingSdkServingGrpc() {
    }
}
