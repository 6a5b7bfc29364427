// Crashlytics' DataTransportCrashlyticsReportSender (R8-renamed; firebase-crashlytics is not a dependency): its JSON transform
package e8;

public final class a_2 {
    public static final b8.a_2 b = new b8.a_2();

    private a_2() {
    }
}
