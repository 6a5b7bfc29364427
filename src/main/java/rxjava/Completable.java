// RxJava's Completable (in-tree stand-in; RxJava is not a dependency)
package rxjava;

public abstract class Completable {
    /** doOnComplete: the same completion, running onComplete when it completes. */
    public abstract Completable doOnComplete(Action onComplete);
}
