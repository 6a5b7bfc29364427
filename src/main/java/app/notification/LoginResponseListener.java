/*
 * Handles the server's reply to a tenant policy check. The constructor captures the login details.
 * onResponse then either moves the tenants page on through submitRequest and continueLogin, or
 * shows the policy_false toast, dismissing the progress dialog in both cases unless the page came
 * from a push notification.
 */
package app.notification;

import android.app.ProgressDialog;

import com.example.ttsecurify.id.tenant.TenantsPage;
import app.events.store.JsonResponseCallback;
import app.logging.ToastHelper;
import com.ttsecurify.lock.R;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginResponseListener implements JsonResponseCallback {
    public final String isCorporate;
    public final String tenantUserId;
    public final String email;
    public final String otpType;
    public final ProgressDialog progressDialog;
    public final String ipRequired;
    public final String appOneTime;
    public final int totpExpirationTime;
    public final String tenantName;
    public final String tenantId;
    public final String locationRequired;
    public final TenantsPage page;
    public final String clipboardEnabled;

    public LoginResponseListener(TenantsPage tenantsPage, ProgressDialog progressDialog, String email, String tenantId, String tenantUserId, String tenantName, String otpType, String ipRequired, String clipboardEnabled, String locationRequired, String appOneTime, String isCorporate, int totpExpirationTime) {
        this.page = tenantsPage;
        this.progressDialog = progressDialog;
        this.email = email;
        this.tenantId = tenantId;
        this.tenantUserId = tenantUserId;
        this.tenantName = tenantName;
        this.otpType = otpType;
        this.ipRequired = ipRequired;
        this.clipboardEnabled = clipboardEnabled;
        this.locationRequired = locationRequired;
        this.appOneTime = appOneTime;
        this.isCorporate = isCorporate;
        this.totpExpirationTime = totpExpirationTime;
    }

    @Override
    public final void onResponse(JSONObject response) throws JSONException {
        TenantsPage tenantsPage = this.page;
        ProgressDialog progressDialog = this.progressDialog;
        String email = this.email;
        String tenantId = this.tenantId;
        String tenantUserId = this.tenantUserId;
        String tenantName = this.tenantName;
        String otpType = this.otpType;
        String ipRequired = this.ipRequired;
        String clipboardEnabled = this.clipboardEnabled;
        String locationRequired = this.locationRequired;
        String appOneTime = this.appOneTime;
        String isCorporate = this.isCorporate;
        int totpExpirationTime = this.totpExpirationTime;
        Objects.requireNonNull(tenantsPage);
        // Only the exact string "True" counts as success, so "true" is treated as a failure. If
        // result is missing, getString throws a JSONException to the caller, and neither branch
        // runs.
        if (response.getString("result").equals("True")) {
            // When the page was opened with a pushnotification extra, the dialog is left alone on
            // both branches.
            if (!tenantsPage.getIntent().hasExtra("pushnotification")) {
                progressDialog.dismiss();
            }
            // submitRequest runs before continueLogin. continueLogin takes otpType before email,
            // unlike the constructor, so argument positions must follow that signature rather than
            // the field order.
            tenantsPage.submitRequest(email, tenantId, tenantUserId);
            tenantsPage.continueLogin(tenantId, tenantUserId, tenantName, otpType, email, ipRequired, clipboardEnabled, locationRequired, appOneTime, isCorporate, totpExpirationTime);
            return;
        }
        if (!tenantsPage.getIntent().hasExtra("pushnotification")) {
            progressDialog.dismiss();
        }
        // Any result other than "True" ends here with the policy_false message and no further
        // request.
        new ToastHelper().showToast(tenantsPage.getString(R.string.policy_false), tenantsPage.context);
    }
}
