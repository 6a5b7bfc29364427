// Guava's AbstractFuture (in-tree stand-in; full Guava is not a dependency)
package guava;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public class AbstractFuture<V> extends CompletableFuture<V> implements ListenableFuture<V> {
    @Override
    public void addListener(Runnable listener, Executor executor) {
        whenComplete((value, failure) -> executor.execute(listener));
    }
}
