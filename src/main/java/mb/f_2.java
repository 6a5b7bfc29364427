// gRPC's ClientCall (R8-renamed; gRPC is not a dependency)
package mb;

public abstract class f_2 {
    /** cancel. */
    public abstract void a(String message, Throwable cause);

    /** Starts the unary call with request; completes response with the reply or the failure. */
    public abstract void b(Object request, g7.a_2 response);
}
