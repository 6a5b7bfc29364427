/*
 * Click handler that calls openAddTenant on the given TenantsPage on every click, passing the
 * page's context, the tenant id fixed at construction and Boolean.TRUE.
 */
package com.example.ttsecurify.id.tenant;

import android.view.View;

public class TenantClickListenerAlt implements View.OnClickListener {
    public final TenantsPage page;
    public final String pushedTenantId;
    public TenantClickListenerAlt(TenantsPage page, String pushedTenantId) {
        this.page = page;
        this.pushedTenantId=pushedTenantId;
    }
    @Override
    public void onClick(View v) {
        page.openAddTenant(page.context, pushedTenantId, Boolean.TRUE);
    }
}
