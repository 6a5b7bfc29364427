// Lambdas of Firebase In-App Messaging: tells a click listener about a clicked message
package inappmessaging;

import inappmessaging.model.Action;
import inappmessaging.model.InAppMessage;

/**
 * Carries the listener, message and action as plain Objects and casts them only when run, so a
 * wrong type fails with ClassCastException on whichever thread runs it.
 */
public final class MessageClickedNotifier implements Runnable {
    public final Object listener;
    public final Object message;
    public final Object action;
    public final int mode;

    public MessageClickedNotifier(Object listener, Object message, Object action, int mode) {
        this.listener = listener;
        this.message = message;
        this.action = action;
        this.mode = mode;
    }

    /**
     * Calls the listener's messageClicked with the message and action.
     */
    @Override
    public void run() {
        ((DeveloperListenerManager.ClickListener) this.listener).messageClicked((InAppMessage) this.message, (Action) this.action);
    }
}
