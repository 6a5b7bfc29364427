package com.example.ttsecurify.id.tenant;

import android.view.View;

public class TenantClickListener implements View.OnClickListener {
    public final TenantsPage page;

    public final String key;
    public TenantClickListener(TenantsPage page, String key) {
        this.page = page;
        this.key=key;
    }
    @Override
    public void onClick(View v) {
        // Forwards the key bound at construction to the page's handler, always with Boolean.TRUE.
        page.onTenantSelected(page.context, key, Boolean.TRUE);
    }
}
