// Firebase In-App Messaging's Clock (R8-renamed internal)
package inappmessaging;

public interface Clock {
    /** Now, in milliseconds. */
    long now();
}
