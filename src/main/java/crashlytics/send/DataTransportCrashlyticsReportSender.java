// Crashlytics' DataTransportCrashlyticsReportSender (R8-renamed; firebase-crashlytics is not a dependency): its JSON transform
package crashlytics.send;

import crashlytics.model.serialization.CrashlyticsReportJsonTransform;

public final class DataTransportCrashlyticsReportSender {
    public static final CrashlyticsReportJsonTransform TRANSFORM = new CrashlyticsReportJsonTransform();

    private DataTransportCrashlyticsReportSender() {
    }
}
