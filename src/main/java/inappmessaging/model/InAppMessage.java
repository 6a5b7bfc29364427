// Firebase In-App Messaging's InAppMessage model (R8-renamed internal)
package inappmessaging.model;

public class InAppMessage {
    public CampaignMetadata campaignMetadata;
}
