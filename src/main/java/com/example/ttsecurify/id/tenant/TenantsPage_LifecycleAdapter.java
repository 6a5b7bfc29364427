/*
 * Forwards lifecycle events to TenantsPage: ON_START calls onMoveToForeground and ON_STOP calls
 * onMoveToBackground. The catch-all onAny pass and every other event do nothing.
 */
package com.example.ttsecurify.id.tenant;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class TenantsPage_LifecycleAdapter implements GeneratedAdapter {
    public final TenantsPage page;

    public TenantsPage_LifecycleAdapter(TenantsPage page){
        this.page=page;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            // With a logger present, approveCall lets each method run only once per event
            // dispatch; without one, the call always happens.
            if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
                page.onMoveToForeground();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_STOP) {
            if (!hasLogger || logger.approveCall("onMoveToBackground", 1)) {
                page.onMoveToBackground();
            }
            return;
        }
    }
}
