package crashlytics.model;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** Stand-in for the crash report model (firebase-crashlytics is not a dependency): its charset and custom attributes. */
public abstract class CrashlyticsReport {
    /** Charset of the report's text fields. */
    public static final Charset UTF_8 = StandardCharsets.UTF_8;

    /** A custom key/value attribute of a report. */
    public abstract static class CustomAttribute {
        /** The attribute key. */
        public abstract String getKey();
    }
}
