// Firebase In-App Messaging's CampaignAnalytics proto (R8-renamed internal)
package inappmessaging.proto;

import protobuf.GeneratedMessageLite;

public abstract class CampaignAnalytics extends GeneratedMessageLite {
    EventType eventType;

    public static void setEventType(CampaignAnalytics analytics, EventType value) {
        analytics.eventType = value;
    }

    public abstract byte[] toByteArray();
}
