// Firebase In-App Messaging's DisplayCallbacksImpl (in-tree stand-in for an internal class)
package inappmessaging;

import inappmessaging.model.InAppMessage;

public class DisplayCallbacksImpl {
    public MetricsLoggerClient metricsLoggerClient;
    public InAppMessage inAppMessage;
}
