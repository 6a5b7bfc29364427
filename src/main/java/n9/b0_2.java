// Firebase Messaging's RequestDeduplicator (R8-renamed; package-private there)
package n9;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class b0_2 {
    /** Token requests in flight, by scope. */
    public final Map<String, Task<String>> b = new HashMap<>();
}
