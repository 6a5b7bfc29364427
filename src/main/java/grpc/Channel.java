// gRPC's Channel (R8-renamed; gRPC is not a dependency)
package grpc;

public abstract class Channel {
    public abstract ClientCall newCall(MethodDescriptor method, CallOptions options);
}
