// Firebase In-App Messaging's GrpcClient (in-tree stand-in for an internal class): holds the blocking stub
package inappmessaging;

import grpc.BlockingStub;

public class GrpcClient {
    public BlockingStub stub;
}
