// Firebase In-App Messaging's Clock (R8-renamed internal)
package c9;

public interface d0_2 {
    /** Now, in milliseconds. */
    long a();
}
