// Firebase In-App Messaging's MetricsLoggerClient (R8-renamed internal)
package c9;

import com.google.firebase.installations.FirebaseInstallationsApi;

import java.util.concurrent.Executor;

public abstract class c0_2 {
    public b_2 a;
    public FirebaseInstallationsApi c;
    public j_2 f;
    public Executor g;

    /** Builds the analytics event for message and the installation id. */
    public abstract protobuf.GeneratedMessageLite.Builder a(g9.h message, String installationId);

    /** Logs an event named eventName for message. */
    public abstract void c(g9.h message, String eventName, boolean isClick);

    /** The engagement-metrics logger. */
    public interface b_2 {
        void e(byte[] bytes);
    }
}
