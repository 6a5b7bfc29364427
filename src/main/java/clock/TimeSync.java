package clock;

/**
 * Keeps the time of day at which an approval was last sent (ActionReceiver sets it).
 */
public class TimeSync {
    /** Kind 3 is the approval clock, the only kind the app builds. */
    public final int kind;
    public long time;

    public TimeSync(int kind) {
        this.kind = kind;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
