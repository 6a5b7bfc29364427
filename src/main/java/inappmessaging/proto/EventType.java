// Firebase In-App Messaging's EventType enum (in-tree stand-in for an internal class)
package inappmessaging.proto;

public enum EventType {
    IMPRESSION_EVENT_TYPE,
    CLICK_EVENT_TYPE
}
