// Firebase In-App Messaging's GrpcClient (R8-renamed internal): holds the blocking stub
package inappmessaging;

import grpc.BlockingStub;

public class GrpcClient {
    public BlockingStub stub;
}
