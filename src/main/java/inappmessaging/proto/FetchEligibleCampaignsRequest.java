// Firebase In-App Messaging's FetchEligibleCampaignsRequest proto (in-tree stand-in for an internal class)
package inappmessaging.proto;

import java.util.ArrayList;
import java.util.List;

import protobuf.GeneratedMessageLite;

/**
 * The request is filled through static setters on a builder's instance; the builder's copyOnWrite
 * must come first, since newBuilder starts every builder on the one shared DEFAULT.
 */
public class FetchEligibleCampaignsRequest extends GeneratedMessageLite {
    /**
     * Also returned by getDefaultInstance, so a write to it would leak into both paths.
     */
    private static final FetchEligibleCampaignsRequest DEFAULT = new FetchEligibleCampaignsRequest();
    String projectNumber;
    /**
     * Starts empty; a clone is shallow and shares this list with DEFAULT, so it is replaced rather
     * than changed in place.
     */
    List<CampaignImpression> alreadySeenCampaigns = new ArrayList<>();
    ClientSignals clientSignals;
    ClientAppInfo requestingClientApp;

    public static GeneratedMessageLite.Builder newBuilder() {
        return new GeneratedMessageLite.Builder(DEFAULT);
    }

    public static FetchEligibleCampaignsRequest getDefaultInstance() {
        return DEFAULT;
    }

    public static void setProjectNumber(FetchEligibleCampaignsRequest request, String value) {
        request.projectNumber = value;
    }

    /**
     * Copies the current list into a new one, appends values and swaps it in, leaving any list
     * shared with DEFAULT untouched: [a] plus [b, c] gives [a, b, c]; a null values list throws
     * NullPointerException.
     */
    public static void addAllAlreadySeenCampaigns(FetchEligibleCampaignsRequest request, List<CampaignImpression> values) {
        List<CampaignImpression> seen = new ArrayList<>(request.alreadySeenCampaigns);
        seen.addAll(values);
        request.alreadySeenCampaigns = seen;
    }

    public static void setClientSignals(FetchEligibleCampaignsRequest request, ClientSignals value) {
        request.clientSignals = value;
    }

    public static void setRequestingClientApp(FetchEligibleCampaignsRequest request, ClientAppInfo value) {
        request.requestingClientApp = value;
    }
}
