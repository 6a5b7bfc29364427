/*
 * Base of key-value bags whose public values map keeps insertion order; Empty starts with no
 * entries.
 */
package app.extras;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Extras {
    public final Map<Key<?>, Object> values = new LinkedHashMap<>();

    public interface Key<T> {
    }

    public static final class Empty extends Extras {
        public static final Empty INSTANCE = new Empty();
    }
}
