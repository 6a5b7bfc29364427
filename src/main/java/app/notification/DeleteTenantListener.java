/*
 * Dialog button listener that asks the server to delete a tenant and then restarts TenantsPage.
 * The request is only queued: the new page starts and the current one finishes without waiting for
 * the reply. The chosen mode only picks which callback receives that reply.
 */
package app.notification;

import android.content.DialogInterface;
import android.content.Intent;

import com.example.ttsecurify.id.tenant.TenantsPage;

import java.util.Objects;

import app.events.store.ApiClient;
import app.register.callbacks.FlowHandler;

public final class DeleteTenantListener implements DialogInterface.OnClickListener {
    public final TenantsPage page;
    public final String tenantId;
    public final String userId;
    public final int mode;

    public DeleteTenantListener(TenantsPage page, String tenantId, String userId, int mode) {
        super();
        this.mode = mode;
        this.page = page;
        this.tenantId = tenantId;
        this.userId = userId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        TenantsPage tenantsPage;
        String tenantId;
        Intent intent;
        // Both modes delete the tenant and reload the page; only the response callback differs
        switch(this.mode) {
            case 0: {
                tenantsPage = this.page;
                tenantId = this.tenantId;
                String userId = this.userId;
                // A null page throws NullPointerException here, before any request is built.
                Objects.requireNonNull(tenantsPage);
                // The payload carries the session token, this listener's tenant and user ids, and
                // the page's own userId, in the order buildDeletePayload takes them.
                new ApiClient(tenantsPage).sendJsonRequest(tenantsPage.baseUrl + "/register/api/delete_tenant", tenantsPage.buildDeletePayload(tenantsPage.sessionToken, tenantId, userId, tenantsPage.userId), DeleteTenantCallbacks.CALLBACK);
                intent = new Intent(this.page, TenantsPage.class);
                this.page.startActivity(intent);
                this.page.finish();
                return;
            }
            // Every mode other than 0 lands here, not only 1.
            default: {
                tenantsPage = this.page;
                tenantId = this.tenantId;
                String userId = this.userId;
                Objects.requireNonNull(tenantsPage);
                new ApiClient(tenantsPage).sendJsonRequest(tenantsPage.baseUrl + "/register/api/delete_tenant", tenantsPage.buildDeletePayload(tenantsPage.sessionToken, tenantId, userId, tenantsPage.userId), FlowHandler.CHECK_TYPE);
                intent = new Intent(this.page, TenantsPage.class);
                this.page.startActivity(intent);
                this.page.finish();
                return;
            }
        }
    }
}
