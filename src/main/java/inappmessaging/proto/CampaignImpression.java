// Firebase In-App Messaging's CampaignImpression proto (R8-renamed internal)
package inappmessaging.proto;

public class CampaignImpression {
    public String campaignId;

    public String getCampaignId() {
        return campaignId;
    }
}
