// Firebase In-App Messaging's CampaignImpressionList proto (in-tree stand-in for an internal class)
package inappmessaging.proto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import protobuf.GeneratedMessageLite;

public class CampaignImpressionList extends GeneratedMessageLite {
    private List<CampaignImpression> alreadySeenCampaigns = Collections.emptyList();

    /** The campaigns already seen. */
    public List<CampaignImpression> getAlreadySeenCampaignsList() {
        return alreadySeenCampaigns;
    }

    /** A builder over prototype. */
    public static GeneratedMessageLite.Builder newBuilder(CampaignImpressionList prototype) {
        return new GeneratedMessageLite.Builder(prototype);
    }

    /** Adds an impression. */
    public static void addAlreadySeenCampaigns(CampaignImpressionList list, CampaignImpression impression) {
        List<CampaignImpression> impressions = new ArrayList<>(list.alreadySeenCampaigns);
        impressions.add(impression);
        list.alreadySeenCampaigns = impressions;
    }
}
