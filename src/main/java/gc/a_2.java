// RxJava's Completable (R8-renamed; RxJava is not a dependency)
package gc;

public abstract class a_2 {
    /** doOnComplete: the same completion, running onComplete when it completes. */
    public abstract a_2 d(bc.a_2 onComplete);
}
