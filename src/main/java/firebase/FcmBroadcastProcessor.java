// Firebase Messaging's FcmBroadcastProcessor (R8-renamed internal): its shared lock
package firebase;

public final class FcmBroadcastProcessor {
    public static final Object lock = new Object();

    private FcmBroadcastProcessor() {
    }
}
