// Firebase In-App Messaging's ImpressionStorageClient (R8-renamed internal)
package c9;

public class u_2 {
    /** The empty impression list. */
    public static final fa.b_2 c = new fa.b_2();

    public v_2 a;
    /** The cached impressions. */
    public rxjava.Maybe d = rxjava.Maybe.empty();

    /** Caches impressions in memory. */
    public void b(fa.b_2 impressions) {
        this.d = new rxjava.MaybeJust<>(impressions);
    }
}
