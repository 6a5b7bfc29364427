// Crashlytics' RolloutAssignment model (in-tree stand-in; firebase-crashlytics is not a dependency)
package crashlytics.model;

/**
 * An immutable record of one rollout assignment: every field is final and is set once by the
 * constructor.
 */
public final class RolloutAssignment {
    public final RolloutVariant rolloutVariant;
    public final String parameterKey;
    public final String parameterValue;
    public final long templateVersion;

    /**
     * The trailing Object argument is accepted but never read or stored.
     */
    public RolloutAssignment(RolloutVariant rolloutVariant, String parameterKey, String parameterValue, long templateVersion, Object unused) {
        this.rolloutVariant = rolloutVariant;
        this.parameterKey = parameterKey;
        this.parameterValue = parameterValue;
        this.templateVersion = templateVersion;
    }
}
