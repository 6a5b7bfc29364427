/*
 * Adds put to Extras; each constructor copies entries from a given Extras, or from Empty.INSTANCE,
 * into this instance's own map.
 */
package app.extras;

public final class MutableExtras extends Extras {
    public MutableExtras() {
        super();
        Extras initialExtras = Empty.INSTANCE;
        this.values.putAll(initialExtras.values);
    }

    public final <T> void put(Key<T> key, T t) {
        this.values.put(key, t);
    }

    public MutableExtras(Extras initialExtras) {
        super();
        this.values.putAll(initialExtras.values);
    }
}
