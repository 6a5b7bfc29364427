/*
 * Passes process lifecycle events to a TOTPPage: ON_START calls onMoveToForeground and ON_STOP
 * calls onMoveToBackground, and other events are ignored. An optional MethodCallsLogger can veto
 * each call.
 */
package com.example.ttsecurify.id.otp;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

 public class TOTPPage_LifecycleAdapter implements GeneratedAdapter {
    public TOTPPage_LifecycleAdapter(TOTPPage activity) {
        this.activity = activity;
    }

    @Override
    public void callMethods(LifecycleOwner source, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            // No TOTPPage handler listens for every event, so the catch-all pass does nothing.
            return;
        }

        if (event == Lifecycle.Event.ON_START) {
            // With no logger the handler always runs; with one, it runs only when logger.approveCall returns
            // true.
            if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
                activity.onMoveToForeground();
            }
            return;
        }

        if (event == Lifecycle.Event.ON_STOP) {
            if (!hasLogger || logger.approveCall("onMoveToBackground", 1)) {
                activity.onMoveToBackground();
            }
            return;
        }
    }

    /**
     * Set once by the constructor; each event is sent to this page.
     */
    public final TOTPPage activity;
}
