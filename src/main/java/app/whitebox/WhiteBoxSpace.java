package app.whitebox;

/**
 * The white-box table sizes the app asks for (8 or 16; the callers map any other to 24).
 */
public enum WhiteBoxSpace {
    Space8,
    Space16
}
