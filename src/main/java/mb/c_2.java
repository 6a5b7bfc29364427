// gRPC's CallOptions (R8-renamed; gRPC is not a dependency)
package mb;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public final class c_2 {
    public final r_2 a;
    public final Executor b;
    public final Map<Object, Object> c;

    public c_2(b_2 builder, Object unused) {
        this.a = builder.a;
        this.b = builder.b;
        this.c = builder.c;
    }

    /** A builder holding other's options. */
    public static b_2 c(c_2 other) {
        b_2 builder = new b_2();
        builder.a = other.a;
        builder.b = other.b;
        builder.c = other.c;
        return builder;
    }

    /** withOption: the same options plus key = value. */
    public c_2 f(Object key, Object value) {
        b_2 builder = c(this);
        builder.c = new HashMap<>(this.c);
        builder.c.put(key, value);
        return new c_2(builder, null);
    }

    /** Builder: a deadline, b executor, c custom options. */
    public static final class b_2 {
        public r_2 a;
        public Executor b;
        public Map<Object, Object> c = new HashMap<>();
    }
}
