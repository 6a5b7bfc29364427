// gRPC's MethodDescriptor (R8-renamed; gRPC is not a dependency)
package mb;

public final class s0_2<ReqT, RespT> {
    public final c_2 a;
    public final String b;
    public final Object c;
    public final Object d;
    public final Object e;
    public final boolean f;
    public final boolean g;
    public final boolean h;

    public s0_2(c_2 type, String fullMethodName, Object requestMarshaller, Object responseMarshaller, Object schemaDescriptor, boolean idempotent, boolean safe, boolean sampledToLocalTracing, Object unused) {
        this.a = type;
        this.b = fullMethodName;
        this.c = requestMarshaller;
        this.d = responseMarshaller;
        this.e = schemaDescriptor;
        this.f = idempotent;
        this.g = safe;
        this.h = sampledToLocalTracing;
    }

    /** generateFullMethodName: service/method. */
    public static String a(String fullServiceName, String methodName) {
        return fullServiceName + "/" + methodName;
    }

    /** MethodType. */
    public enum c_2 {
        UNARY
    }
}
