package app.tenant;

public class PollState {
    public Boolean active;
    public Integer attempts;

    public PollState() {
        this.attempts = 0;
        this.active = false;
    }

    /**
     * Counts one resend of a failed request: true for each of the first three failures in a row,
     * false for the one after them, which also starts the count again for the next failure.
     */
    public boolean retry() {
        if (attempts < 3) {
            attempts = attempts + 1;
            return true;
        }
        attempts = 0;
        return false;
    }
}
