// Firebase In-App Messaging's RateLimiterClient (R8-renamed internal)
package c9;

public class n0_2 {
    /** The empty rate limits. */
    public static final l0_2 d = new l0_2();

    /** The cached rate limits. */
    public rxjava.Maybe c;
}
