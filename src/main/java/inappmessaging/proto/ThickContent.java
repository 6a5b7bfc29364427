// Firebase In-App Messaging's ThickContent proto (in-tree stand-in for an internal class)
package inappmessaging.proto;

public class ThickContent {
    public Content content;

    /** The message content. */
    public Content getContent() {
        return content;
    }
}
