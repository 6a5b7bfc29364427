// Firebase In-App Messaging's MetricsLoggerClient (in-tree stand-in for an internal class)
package inappmessaging;

import com.google.firebase.installations.FirebaseInstallationsApi;

import java.util.concurrent.Executor;

import inappmessaging.model.InAppMessage;

import protobuf.GeneratedMessageLite;

public abstract class MetricsLoggerClient {
    public EngagementMetricsLogger engagementMetricsLogger;
    public FirebaseInstallationsApi firebaseInstallations;
    public DeveloperListenerManager developerListenerManager;
    public Executor executor;

    /** Builds the analytics event for message and the installation id. */
    public abstract GeneratedMessageLite.Builder createEventBuilder(InAppMessage message, String installationId);

    /** Logs an event named eventName for message. */
    public abstract void logEventAsync(InAppMessage message, String eventName, boolean isClick);

    /** The engagement-metrics logger. */
    public interface EngagementMetricsLogger {
        void logEvent(byte[] bytes);
    }
}
