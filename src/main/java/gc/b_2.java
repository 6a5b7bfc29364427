// RxJava's CompletableEmpty (R8-renamed; RxJava is not a dependency): the already-completed Completable
package gc;

public final class b_2 {
    public static final b_2 a = new b_2();

    private b_2() {
    }
}
