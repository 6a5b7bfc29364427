// RxJava's FlowableFromIterable (R8-renamed; RxJava is not a dependency): a Flowable over a source
package jc;

public final class i_2<T> {
    public final Iterable<? extends T> a;

    public i_2(Iterable<? extends T> source) {
        this.a = source;
    }
}
