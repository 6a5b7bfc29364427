// gRPC's Deadline (in-tree stand-in; gRPC is not a dependency)
package grpc;

public final class Deadline {
    public static final Ticker SYSTEM_TICKER = new Ticker();

    public final Ticker ticker;
    public final long deadlineNanos;
    public final boolean expired;

    /**
     * deadlineNanos is absolute on the ticker's clock: a reading of 1000 plus an offset of 500
     * gives 1500.
     */
    public Deadline(Ticker ticker, long offsetNanos, boolean baseInstantAlreadyExpired) {
        this.ticker = ticker;
        this.deadlineNanos = ticker.nanoTime() + offsetNanos;
        // expired is true only when the base instant was already expired and the offset is zero or
        // negative.
        this.expired = baseInstantAlreadyExpired && offsetNanos <= 0;
    }

    /**
     * Reads System.nanoTime, and a subclass can supply another clock.
     */
    public static class Ticker {
        public long nanoTime() {
            return System.nanoTime();
        }
    }
}
