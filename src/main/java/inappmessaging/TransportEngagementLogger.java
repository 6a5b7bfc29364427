// Firebase In-App Messaging's engagement-metrics logger (in-tree stand-in for an internal class): sends bytes through datatransport
package inappmessaging;

import com.google.android.datatransport.Event;
import com.google.android.datatransport.Transport;

public final class TransportEngagementLogger implements MetricsLoggerClient.EngagementMetricsLogger {
    public final Transport<byte[]> transport;

    public TransportEngagementLogger(Transport<byte[]> transport) {
        this.transport = transport;
    }

    @Override
    public void logEvent(byte[] bytes) {
        transport.send(Event.ofData(bytes));
    }
}
