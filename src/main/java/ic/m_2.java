// RxJava's MaybeJust (R8-renamed; RxJava is not a dependency): a Maybe holding one item
package ic;

public final class m_2<T> extends wb.h {
    public final T a;

    public m_2(T item) {
        this.a = item;
    }
}
