// gRPC's blocking stub (in-tree stand-in; gRPC is not a dependency): its channel and call options
package grpc;

public class BlockingStub {
    public Channel channel;
    public CallOptions callOptions;
}
