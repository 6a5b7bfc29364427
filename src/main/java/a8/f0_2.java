package a8;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** Stand-in for the crash report model (firebase-crashlytics is not a dependency): its charset and custom attributes. */
public abstract class f0_2 {
    /** Charset of the report's text fields. */
    public static final Charset a = StandardCharsets.UTF_8;

    /** A custom key/value attribute of a report. */
    public abstract static class c_2 {
        /** The attribute key. */
        public abstract String a();
    }
}
