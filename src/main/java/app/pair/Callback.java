/*
 * Single-method callback interface that receives one value of type T.
 */
package app.pair;

public interface Callback<T> {
    void accept(T t);
}
