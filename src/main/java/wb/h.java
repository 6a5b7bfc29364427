// RxJava's Maybe (R8-renamed; RxJava is not a dependency): f() is Maybe.empty()
package wb;

public class h {
    private static final h EMPTY = new h();

    /** The Maybe that holds no item. */
    public static h f() {
        return EMPTY;
    }
}
