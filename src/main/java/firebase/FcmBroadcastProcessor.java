// Firebase Messaging's FcmBroadcastProcessor (in-tree stand-in for an internal class): its shared lock
package firebase;

public final class FcmBroadcastProcessor {
    public static final Object lock = new Object();

    private FcmBroadcastProcessor() {
    }
}
