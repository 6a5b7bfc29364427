// Firebase In-App Messaging's RateLimitProto.RateLimit (R8-renamed internal)
package c9;

public class l0_2 {
}
