// gRPC's ClientCalls (R8-renamed; gRPC is not a dependency)
package tb;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class c_2 {
    public static final Logger a = Logger.getLogger(c_2.class.getName());
    /** The call-options key of the stub type. */
    public static final String c = "internal-stub-type";

    private c_2() {
    }

    /** futureUnaryCall: sends request and returns the future of the reply. */
    public static com.google.common.util.concurrent.ListenableFuture b(mb.f_2 call, Object request) {
        g7.a_2 response = new g7.a_2();
        call.b(request, response);
        return response;
    }

    /** getUnchecked: the future's value; a failure is rethrown unchecked. */
    public static Object c(Future future) {
        try {
            return future.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new RuntimeException("Thread interrupted", e);
        } catch (ExecutionException e) {
            throw new RuntimeException(e.getCause());
        }
    }

    /** cancelThrow: cancels the call and rethrows t. */
    public static RuntimeException a(mb.f_2 call, Throwable t) {
        try {
            call.a(null, t);
        } catch (Throwable e) {
            a.log(Level.SEVERE, "RuntimeException encountered while closing call", e);
        }
        if (t instanceof RuntimeException) {
            throw (RuntimeException) t;
        }
        if (t instanceof Error) {
            throw (Error) t;
        }
        throw new AssertionError(t);
    }

    /** StubType. */
    public enum d_2 {
        BLOCKING
    }

    /** ThreadlessExecutor: tasks run on the thread that waits in g(). */
    public static final class e_2 implements Executor {
        private final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
        private volatile boolean shutdown;

        /** waitAndDrain: waits for a task, then runs every queued task. */
        public void g() throws InterruptedException {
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
