// Firebase In-App Messaging's CampaignMetadata model (R8-renamed internal)
package g9;

public class d_2 {
    /** Whether the campaign is a test message. */
    public boolean c;
}
