// Firebase In-App Messaging's InAppMessage model (in-tree stand-in for an internal class)
package inappmessaging.model;

public class InAppMessage {
    public CampaignMetadata campaignMetadata;
}
