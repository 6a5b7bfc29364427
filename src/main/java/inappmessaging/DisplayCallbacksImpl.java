// Firebase In-App Messaging's DisplayCallbacksImpl (R8-renamed internal)
package inappmessaging;

import inappmessaging.model.InAppMessage;

public class DisplayCallbacksImpl {
    public MetricsLoggerClient metricsLoggerClient;
    public InAppMessage inAppMessage;
}
