// gRPC's ClientCall (in-tree stand-in; gRPC is not a dependency)
package grpc;

import guava.AbstractFuture;

public abstract class ClientCall {
    public abstract void cancel(String message, Throwable cause);

    /** Starts the unary call with request; completes response with the reply or the failure. */
    public abstract void startUnaryCall(Object request, AbstractFuture response);
}
