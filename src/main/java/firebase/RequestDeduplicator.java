// Firebase Messaging's RequestDeduplicator (in-tree stand-in; package-private there)
package firebase;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class RequestDeduplicator {
    /** Token requests in flight, by scope. */
    public final Map<String, Task<String>> getTokenRequests = new HashMap<>();
}
