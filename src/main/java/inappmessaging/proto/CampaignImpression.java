// Firebase In-App Messaging's CampaignImpression proto (in-tree stand-in for an internal class)
package inappmessaging.proto;

public class CampaignImpression {
    public String campaignId;

    public String getCampaignId() {
        return campaignId;
    }
}
