// Crashlytics' DataTransportCrashlyticsReportSender (in-tree stand-in; firebase-crashlytics is not a dependency): its JSON transform
package crashlytics.send;

import crashlytics.model.serialization.CrashlyticsReportJsonTransform;

public final class DataTransportCrashlyticsReportSender {
    public static final CrashlyticsReportJsonTransform TRANSFORM = new CrashlyticsReportJsonTransform();

    private DataTransportCrashlyticsReportSender() {
    }
}
