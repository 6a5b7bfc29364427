// gRPC's ProtoLiteUtils (R8-renamed; gRPC is not a dependency)
package sb;

public final class b_2 {
    /** The global extension registry. */
    public static final ga.n_2 a = new ga.n_2();

    private b_2() {
    }

    /** Marshaller of one message type, known by its default instance. */
    public static final class a_2<T> {
        public final T a;
        public final int b;

        public a_2(T defaultInstance, int recursionLimit) {
            this.a = defaultInstance;
            this.b = recursionLimit;
        }
    }
}
