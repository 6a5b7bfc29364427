// Firebase In-App Messaging's RateLimiterClient (R8-renamed internal)
package inappmessaging;

import rxjava.Maybe;

public class RateLimiterClient {
    /** The cached rate limits. */
    public Maybe cachedRateLimits;
}
