// Firebase In-App Messaging's DeveloperListenerManager (R8-renamed internal)
package c9;

import java.util.Map;
import java.util.concurrent.Executor;

public class j_2 {
    public Executor a;
    public Map<Object, a_2> b;

    /** A registered click listener. */
    public interface a_2 {
        void a(g9.h message, g9.a_2 action);
    }
}
