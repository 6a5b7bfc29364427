/*
 * Mutable holder of two public values; equals, hashCode and toString all read first and second, so
 * changing either after use as a map key changes its hash.
 */
package app.pair;

import androidx.core.util.ObjectsCompat;

public class Pair<F, S> {

    public F first;
    public S second;

    public Pair() {
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Pair)) {
            return false;
        }
        Pair<?, ?> other = (Pair<?, ?>) obj;
        return ObjectsCompat.equals(other.first, first) && ObjectsCompat.equals(other.second, second);
    }

    @Override
    public int hashCode() {
        int h1 = first == null ? 0 : first.hashCode();
        // XOR of the two hashes, so swapping first and second gives the same hash.
        return h1 ^ (second != null ? second.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "Pair{" + first + " " + second + "}";
    }
}
