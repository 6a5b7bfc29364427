// Crashlytics' RolloutVariant model (R8-renamed; firebase-crashlytics is not a dependency)
package a8;

public final class x_2 {
    public final String rolloutId;
    public final String variantId;

    public x_2(String rolloutId, String variantId, Object unused) {
        this.rolloutId = rolloutId;
        this.variantId = variantId;
    }
}
