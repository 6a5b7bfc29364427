// Firebase In-App Messaging's ImpressionStorageClient (in-tree stand-in for an internal class)
package inappmessaging;

import inappmessaging.proto.CampaignImpressionList;

import rxjava.Maybe;
import rxjava.MaybeJust;

public class ImpressionStorageClient {
    /** The empty impression list. */
    public static final CampaignImpressionList EMPTY_IMPRESSIONS = new CampaignImpressionList();

    public ProtoStorageClient storageClient;
    /** The cached impressions. */
    public Maybe cachedImpressions = Maybe.empty();

    /** Caches impressions in memory. */
    public void cacheImpressions(CampaignImpressionList impressions) {
        this.cachedImpressions = new MaybeJust<>(impressions);
    }
}
