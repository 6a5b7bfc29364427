// Firebase In-App Messaging's CampaignMetadata model (R8-renamed internal)
package inappmessaging.model;

public class CampaignMetadata {
    /** Whether the campaign is a test message. */
    public boolean isTestMessage;
}
