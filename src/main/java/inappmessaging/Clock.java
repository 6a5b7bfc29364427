// Firebase In-App Messaging's Clock (in-tree stand-in for an internal class)
package inappmessaging;

public interface Clock {
    /** Now, in milliseconds. */
    long now();
}
