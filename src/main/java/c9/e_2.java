// Firebase In-App Messaging's engagement-metrics logger (R8-renamed internal): sends bytes through datatransport
package c9;

import com.google.android.datatransport.Event;
import com.google.android.datatransport.Transport;

public final class e_2 implements c0_2.b_2 {
    public final Transport<byte[]> a;

    public e_2(Transport<byte[]> transport) {
        this.a = transport;
    }

    @Override
    public void e(byte[] bytes) {
        a.send(Event.ofData(bytes));
    }
}
