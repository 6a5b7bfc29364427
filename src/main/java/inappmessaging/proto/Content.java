// Firebase In-App Messaging's Content proto (R8-renamed internal)
package inappmessaging.proto;

public class Content {
    /** The message-details case, as an unboxed enum code (ordinal + 1). */
    public int messageDetailsCase;

    public int getMessageDetailsCase() {
        return messageDetailsCase;
    }
}
