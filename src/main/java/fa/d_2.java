// Firebase In-App Messaging's FetchEligibleCampaignsRequest proto (R8-renamed internal)
package fa;

import java.util.ArrayList;
import java.util.List;

public class d_2 extends protobuf.GeneratedMessageLite {
    private static final d_2 DEFAULT = new d_2();
    String projectNumber;
    List<fa.a_2> alreadySeenCampaigns = new ArrayList<>();
    i7.b_2 clientSignals;
    c_2 requestingClientApp;

    /** newBuilder. */
    public static protobuf.GeneratedMessageLite.Builder E() {
        return new protobuf.GeneratedMessageLite.Builder(DEFAULT);
    }

    /** The default instance. */
    public static d_2 D() {
        return DEFAULT;
    }

    public static void z(d_2 request, String value) {
        request.projectNumber = value;
    }

    public static void A(d_2 request, List<fa.a_2> values) {
        List<fa.a_2> seen = new ArrayList<>(request.alreadySeenCampaigns);
        seen.addAll(values);
        request.alreadySeenCampaigns = seen;
    }

    public static void B(d_2 request, i7.b_2 value) {
        request.clientSignals = value;
    }

    public static void C(d_2 request, c_2 value) {
        request.requestingClientApp = value;
    }
}
