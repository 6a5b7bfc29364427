// Crashlytics' RolloutAssignment model (R8-renamed; firebase-crashlytics is not a dependency)
package a8;

public final class w_2 {
    public final x_2 rolloutVariant;
    public final String parameterKey;
    public final String parameterValue;
    public final long templateVersion;

    public w_2(x_2 rolloutVariant, String parameterKey, String parameterValue, long templateVersion, Object unused) {
        this.rolloutVariant = rolloutVariant;
        this.parameterKey = parameterKey;
        this.parameterValue = parameterValue;
        this.templateVersion = templateVersion;
    }
}
