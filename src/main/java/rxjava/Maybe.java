// RxJava's Maybe (in-tree stand-in; RxJava is not a dependency)
package rxjava;

public class Maybe {
    private static final Maybe EMPTY = new Maybe();

    /** The Maybe that holds no item. */
    public static Maybe empty() {
        return EMPTY;
    }
}
