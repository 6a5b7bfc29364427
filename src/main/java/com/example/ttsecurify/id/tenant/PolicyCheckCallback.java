package com.example.ttsecurify.id.tenant;

import android.app.ProgressDialog;
import android.util.Log;

import app.events.store.ApiCallback;
import app.logging.ToastHelper;
import com.android.volley.VolleyError;

import com.ttsecurify.lock.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the tenant policy check for TenantsPage. A "True" result continues with the chosen tenant
 * and tenant user; anything else, or a failed request, shows the policy_false toast.
 */
public class PolicyCheckCallback implements ApiCallback {
    public final TenantsPage page;
    public final String tenantId;
    public final String tenantUserId;
    public final ProgressDialog dialog;

    @Override
    public void onResponse(JSONObject response) throws JSONException {
        String result = response.getString("result");
        if (result.equals("True")) {
            try {
                page.handlePendingNotification(tenantId, tenantUserId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // When the page was opened with a "pushnotification" extra, the dialog is left open.
            if (!page.getIntent().hasExtra("pushnotification")) {
                dialog.dismiss();
            }
            ToastHelper toastHelper = new ToastHelper();
            toastHelper.showToast(page.getString(R.string.policy_false), page.context);
        }
    }

    /**
     * Errors are logged and show the policy_false toast. The dialog was already closed when
     * CheckTenantPolicyCallback sent this request.
     */
    @Override
    public void onError(VolleyError error) { Log.e("checkTenant:3", tenantUserId);
        Log.e(String.valueOf(error),"/register/api/check_tenant_policy , TenantsPage.java klasöründe ISTEGI OLUSTURULURKEN HATA OLUSTU");
        new ToastHelper().showToast(page.getString(R.string.policy_false), page.context);
    }

    public PolicyCheckCallback(TenantsPage page, String tenantId, String tenantUserId,ProgressDialog dialog) {
        this.page=page;
        this.tenantId=tenantId;
        this.tenantUserId=tenantUserId;
        this.dialog = dialog;
    }
}
