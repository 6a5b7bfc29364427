// RxJava's MaybeJust (in-tree stand-in; RxJava is not a dependency): a Maybe holding one item
package rxjava;

public final class MaybeJust<T> extends Maybe {
    public final T value;

    public MaybeJust(T item) {
        this.value = item;
    }
}
