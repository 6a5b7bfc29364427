// gRPC's MethodDescriptor (in-tree stand-in; gRPC is not a dependency)
package grpc;

/**
 * Describes one RPC method; every field is final and assigned only here, so a descriptor cannot be
 * changed after construction.
 */
public final class MethodDescriptor<ReqT, RespT> {
    public final MethodType type;
    public final String fullMethodName;
    public final Object requestMarshaller;
    public final Object responseMarshaller;
    public final Object schemaDescriptor;
    public final boolean idempotent;
    public final boolean safe;
    public final boolean sampledToLocalTracing;

    public MethodDescriptor(MethodType type, String fullMethodName, Object requestMarshaller, Object responseMarshaller, Object schemaDescriptor, boolean idempotent, boolean safe, boolean sampledToLocalTracing, Object unused) {
        this.type = type;
        this.fullMethodName = fullMethodName;
        this.requestMarshaller = requestMarshaller;
        this.responseMarshaller = responseMarshaller;
        this.schemaDescriptor = schemaDescriptor;
        this.idempotent = idempotent;
        this.safe = safe;
        this.sampledToLocalTracing = sampledToLocalTracing;
    }

    /** service/method. */
    public static String generateFullMethodName(String fullServiceName, String methodName) {
        // Joins with a single slash and no checks: ("pkg.Service", "Fetch") gives
        // "pkg.Service/Fetch", and a null argument becomes the text "null".
        return fullServiceName + "/" + methodName;
    }

    /**
     * UNARY is the only constant, so type is UNARY or null.
     */
    public enum MethodType {
        UNARY
    }
}
