/*
 * Routes the process lifecycle's ON_START to PhyOTP.onMoveToForeground and ON_STOP to
 * onMoveToBackground. When a MethodCallsLogger is given, each call runs only if approveCall allows
 * that method name for the event.
 */
package com.example.ttsecurify.id.otp;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class PhyOTP_LifecycleAdapter implements GeneratedAdapter {
    public final PhyOTP mReceiver;

    public PhyOTP_LifecycleAdapter(PhyOTP receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            // PhyOTP has no ON_ANY handler, so the any-event pass does nothing; events other than
            // start and stop are ignored as well.
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
                this.mReceiver.onMoveToForeground();
                return;
            }
            return;
        }
        if (event == Lifecycle.Event.ON_STOP && (!hasLogger || logger.approveCall("onMoveToBackground", 1))) {
            this.mReceiver.onMoveToBackground();
        }
    }
}
