package com.example.ttsecurify.id.tenant;

import android.view.View;

public class TenantClickListenerAlt implements View.OnClickListener {
    public final TenantsPage page;
    public final String key;
    public TenantClickListenerAlt(TenantsPage page, String key) {
        this.page = page;
        this.key=key;
    }
    @Override
    public void onClick(View v) {
        // Makes exactly the same call as TenantClickListener, including Boolean.TRUE; only the
        // class differs.
        page.onTenantSelected(page.context, key, Boolean.TRUE);
    }
}
