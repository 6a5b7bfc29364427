// Firebase In-App Messaging's RateLimitProto.RateLimit (R8-renamed internal)
package inappmessaging.proto;

public class RateLimit {
}
