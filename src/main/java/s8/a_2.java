// Firebase In-App Messaging's CampaignAnalytics proto (R8-renamed internal)
package s8;

public abstract class a_2 extends protobuf.GeneratedMessageLite {
    j_2 eventType;

    /** Sets the event type. */
    public static void A(s8.a_2 analytics, j_2 value) {
        analytics.eventType = value;
    }

    /** toByteArray. */
    public abstract byte[] j();
}
