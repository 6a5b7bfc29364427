package app.payload;

/** How a message was dismissed, as a record stores it. */
public enum DismissType {
    UNKNOWN_DISMISS_TYPE, AUTO, CLICK, SWIPE
}
