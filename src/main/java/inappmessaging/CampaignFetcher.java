// Firebase In-App Messaging's campaign fetcher (R8-renamed internal): holds the ApiClient
package inappmessaging;

public class CampaignFetcher {
    public ApiClient apiClient;
}
