// Firebase In-App Messaging's DeveloperListenerManager (in-tree stand-in for an internal class)
package inappmessaging;

import java.util.Map;
import java.util.concurrent.Executor;

import inappmessaging.model.Action;
import inappmessaging.model.InAppMessage;

public class DeveloperListenerManager {
    public Executor executor;
    public Map<Object, ClickListener> clickListeners;

    /** A registered click listener. */
    public interface ClickListener {
        void messageClicked(InAppMessage message, Action action);
    }
}
