// Firebase Messaging's FcmBroadcastProcessor (R8-renamed internal): its shared lock
package n9;

public final class k_2 {
    public static final Object c = new Object();

    private k_2() {
    }
}
