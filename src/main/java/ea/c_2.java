// Firebase In-App Messaging's ThickContent proto (R8-renamed internal)
package ea;

public class c_2 {
    public b_2 a;

    /** The message content. */
    public b_2 z() {
        return a;
    }
}
