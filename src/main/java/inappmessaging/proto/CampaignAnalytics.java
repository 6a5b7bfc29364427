// Firebase In-App Messaging's CampaignAnalytics proto (in-tree stand-in for an internal class)
package inappmessaging.proto;

import protobuf.GeneratedMessageLite;

public abstract class CampaignAnalytics extends GeneratedMessageLite {
    EventType eventType;

    public static void setEventType(CampaignAnalytics analytics, EventType value) {
        analytics.eventType = value;
    }

    public abstract byte[] toByteArray();
}
