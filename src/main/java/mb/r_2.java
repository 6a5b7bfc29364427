// gRPC's Deadline (R8-renamed; gRPC is not a dependency)
package mb;

public final class r_2 {
    /** The system ticker. */
    public static final b_2 o = new b_2();

    public final b_2 a;
    public final long b;
    public final boolean c;

    public r_2(b_2 ticker, long offsetNanos, boolean baseInstantAlreadyExpired) {
        this.a = ticker;
        this.b = ticker.a() + offsetNanos;
        this.c = baseInstantAlreadyExpired && offsetNanos <= 0;
    }

    /** Ticker: nanoTime. */
    public static class b_2 {
        public long a() {
            return System.nanoTime();
        }
    }
}
