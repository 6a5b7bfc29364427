package com.example.ttsecurify.id.tenant;

import androidx.lifecycle.d_2;
import androidx.lifecycle.f_2;

import lifecycle.LifecycleOwner;
import lifecycle.MethodCallsLogger;

/**
 * Sends lifecycle events to TenantsPage: ON_START calls onMoveToForeground and ON_STOP calls
 * onMoveToBackground.
 */
public class TenantsPage_LifecycleAdapter implements d_2 {
    public final TenantsPage page;

    public TenantsPage_LifecycleAdapter(TenantsPage page){
        this.page=page;
    }

    @Override
    public void a(LifecycleOwner owner, f_2.a_2 event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // Nothing is bound to the any-event pass, so it returns at once.
        if (onAny) {
            return;
        }
        if (event == f_2.a_2.ON_START) {
            // With a logger, the call runs only when approveCall allows it; without a logger it
            // always runs.
            if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
                page.onMoveToForeground();
            }
            return;
        }
        if (event == f_2.a_2.ON_STOP) {
            if (!hasLogger || logger.approveCall("onMoveToBackground", 1)) {
                page.onMoveToBackground();
            }
            return;
        }
    }
}
