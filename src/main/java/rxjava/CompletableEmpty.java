// RxJava's CompletableEmpty (in-tree stand-in; RxJava is not a dependency): the already-completed Completable
package rxjava;

public final class CompletableEmpty {
    public static final CompletableEmpty INSTANCE = new CompletableEmpty();

    private CompletableEmpty() {
    }
}
