// Firebase In-App Messaging's Content proto (R8-renamed internal)
package ea;

public class b_2 {
    /** The message-details case, as an unboxed enum code (ordinal + 1). */
    public int a;

    public int D() {
        return a;
    }
}
