// Firebase In-App Messaging's ThickContent proto (R8-renamed internal)
package inappmessaging.proto;

public class ThickContent {
    public Content content;

    /** The message content. */
    public Content getContent() {
        return content;
    }
}
