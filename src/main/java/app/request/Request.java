package app.request;

/** An in-app message as its engagement records name it: by its campaign. */
public final class Request {
    public final String campaignId;

    public Request(String campaignId) {
        this.campaignId = campaignId;
    }
}
