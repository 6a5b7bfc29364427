// Crashlytics' RolloutVariant model (in-tree stand-in; firebase-crashlytics is not a dependency)
package crashlytics.model;

public final class RolloutVariant {
    public final String rolloutId;
    public final String variantId;

    public RolloutVariant(String rolloutId, String variantId, Object unused) {
        this.rolloutId = rolloutId;
        this.variantId = variantId;
    }
}
