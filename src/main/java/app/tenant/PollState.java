package app.tenant;

public class PollState {
    public Boolean active;
    public Integer attempts;

    public PollState() {
        this.attempts = 0;
        this.active = false;
    }
}
