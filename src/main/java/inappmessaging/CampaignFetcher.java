// Firebase In-App Messaging's campaign fetcher (in-tree stand-in for an internal class): holds the ApiClient
package inappmessaging;

public class CampaignFetcher {
    public ApiClient apiClient;
}
