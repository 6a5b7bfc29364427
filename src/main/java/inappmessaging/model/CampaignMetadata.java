// Firebase In-App Messaging's CampaignMetadata model (in-tree stand-in for an internal class)
package inappmessaging.model;

public class CampaignMetadata {
    /** Whether the campaign is a test message. */
    public boolean isTestMessage;
}
