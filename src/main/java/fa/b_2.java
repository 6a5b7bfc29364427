// Firebase In-App Messaging's CampaignImpressionList proto (R8-renamed internal)
package fa;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class b_2 extends protobuf.GeneratedMessageLite {
    private List<fa.a_2> a = Collections.emptyList();

    /** The campaigns already seen. */
    public List<fa.a_2> A() {
        return a;
    }

    /** newBuilder(prototype). */
    public static protobuf.GeneratedMessageLite.Builder D(b_2 prototype) {
        return new protobuf.GeneratedMessageLite.Builder(prototype);
    }

    /** Adds an impression. */
    public static void z(b_2 list, fa.a_2 impression) {
        List<fa.a_2> impressions = new ArrayList<>(list.a);
        impressions.add(impression);
        list.a = impressions;
    }
}
