// Firebase In-App Messaging's EventType enum (R8-renamed internal)
package inappmessaging.proto;

public enum EventType {
    IMPRESSION_EVENT_TYPE,
    CLICK_EVENT_TYPE
}
