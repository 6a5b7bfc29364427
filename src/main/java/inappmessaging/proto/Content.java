// Firebase In-App Messaging's Content proto (in-tree stand-in for an internal class)
package inappmessaging.proto;

public class Content {
    /** The message-details case, as an unboxed enum code (ordinal + 1). */
    public int messageDetailsCase;

    public int getMessageDetailsCase() {
        return messageDetailsCase;
    }
}
