package com.example.ttsecurify.id.tenant;

import android.view.View;

public class TenantClickListener implements View.OnClickListener {
    public final TenantsPage page;

    public final String pushedTenantId;
    public TenantClickListener(TenantsPage page, String pushedTenantId) {
        this.page = page;
        this.pushedTenantId=pushedTenantId;
    }
    @Override
    public void onClick(View v) {
        // Forwards the pushed tenant id bound at construction to the page's handler, always with Boolean.TRUE.
        page.openAddTenant(page.context, pushedTenantId, Boolean.TRUE);
    }
}
