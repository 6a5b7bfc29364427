// RxJava's FlowableFromIterable (in-tree stand-in; RxJava is not a dependency): a Flowable over a source
package rxjava;

public final class FlowableFromIterable<T> {
    public final Iterable<? extends T> source;

    public FlowableFromIterable(Iterable<? extends T> source) {
        this.source = source;
    }
}
