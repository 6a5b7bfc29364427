// Firebase In-App Messaging's RateLimitProto.RateLimit (in-tree stand-in for an internal class)
package inappmessaging.proto;

public class RateLimit {
}
