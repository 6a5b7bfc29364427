// Firebase In-App Messaging's CampaignImpression proto (R8-renamed internal)
package fa;

public class a_2 {
    public String a;

    /** The campaign id. */
    public String B() {
        return a;
    }
}
