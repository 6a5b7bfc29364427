// gRPC's Channel (in-tree stand-in; gRPC is not a dependency)
package grpc;

public abstract class Channel {
    public abstract ClientCall newCall(MethodDescriptor method, CallOptions options);
}
