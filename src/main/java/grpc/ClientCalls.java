// gRPC's ClientCalls (in-tree stand-in; gRPC is not a dependency)
package grpc;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import guava.AbstractFuture;

public final class ClientCalls {
    public static final Logger logger = Logger.getLogger(ClientCalls.class.getName());
    /** The call-options key of the stub type. */
    public static final String STUB_TYPE_OPTION = "internal-stub-type";

    private ClientCalls() {
    }

    /** Sends request and returns the future of the reply. */
    public static com.google.common.util.concurrent.ListenableFuture futureUnaryCall(ClientCall call, Object request) {
        AbstractFuture response = new AbstractFuture();
        call.startUnaryCall(request, response);
        return response;
    }

    /** The future's value; a failure is rethrown unchecked. */
    public static Object getUnchecked(Future future) {
        try {
            return future.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new RuntimeException("Thread interrupted", e);
        } catch (ExecutionException e) {
            throw new RuntimeException(e.getCause());
        }
    }

    /** Cancels the call and rethrows t. */
    public static RuntimeException cancelThrow(ClientCall call, Throwable t) {
        try {
            call.cancel(null, t);
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "RuntimeException encountered while closing call", e);
        }
        if (t instanceof RuntimeException) {
            throw (RuntimeException) t;
        }
        if (t instanceof Error) {
            throw (Error) t;
        }
        throw new AssertionError(t);
    }

    public enum StubType {
        BLOCKING
    }

    /** Tasks run on the thread that waits in waitAndDrain(). */
    public static final class ThreadlessExecutor implements Executor {
        private final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
        private volatile boolean shutdown;

        /** Waits for a task, then runs every queued task. */
        public void waitAndDrain() throws InterruptedException {
            Runnable task = queue.take();
            do {
                task.run();
            } while ((task = queue.poll()) != null);
        }

        /** After shutdown, tasks run at once on the caller's thread. */
        public void shutdown() {
            shutdown = true;
            Runnable task;
            while ((task = queue.poll()) != null) {
                task.run();
            }
        }

        @Override
        public void execute(Runnable task) {
            if (shutdown) {
                task.run();
            } else {
                queue.add(task);
            }
        }
    }
}
