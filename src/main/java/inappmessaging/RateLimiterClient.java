// Firebase In-App Messaging's RateLimiterClient (in-tree stand-in for an internal class)
package inappmessaging;

import inappmessaging.proto.RateLimit;

import rxjava.Maybe;

public class RateLimiterClient {
    /** The empty rate limits. */
    public static final RateLimit EMPTY_RATE_LIMITS = new RateLimit();

    /** The cached rate limits. */
    public Maybe cachedRateLimits;
}
