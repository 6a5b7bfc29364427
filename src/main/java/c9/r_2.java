// Firebase In-App Messaging's GrpcClient (R8-renamed internal): holds the blocking stub
package c9;

public class r_2 {
    public grpc.BlockingStub stub;
}
