// Firebase In-App Messaging's EventType enum (R8-renamed internal)
package s8;

public enum j_2 {
    IMPRESSION_EVENT_TYPE,
    CLICK_EVENT_TYPE
}
