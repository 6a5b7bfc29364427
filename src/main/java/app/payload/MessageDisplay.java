package app.payload;

/** The display side's names for message events. */
public final class MessageDisplay {
    /** How the display reports a message was dismissed. */
    public enum Kind {
        UNKNOWN_DISMISS_TYPE, AUTO, CLICK, SWIPE
    }
}
