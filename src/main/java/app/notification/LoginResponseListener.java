package app.notification;

import android.app.ProgressDialog;

import com.example.ttsecurify.id.tenant.TenantsPage;
import app.events.store.JsonResponseCallback;
import app.logging.ToastHelper;
import com.ttsecurify.lock.R;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Captures every login argument so a successful policy response can resume the login flow with the
 * same values.
 */
public final class LoginResponseListener implements JsonResponseCallback {
    public final String clientId;
    public final String deviceId;
    public final String email;
    public final String locale;
    public final ProgressDialog progressDialog;
    public final String appVersion;
    public final String region;
    public final int requestCode;
    public final String sessionToken;
    public final String password;
    public final String pushToken;
    public final TenantsPage tenant;
    public final String platform;

    public LoginResponseListener(TenantsPage tenantsPage, ProgressDialog progressDialog, String email, String password, String deviceId, String sessionToken, String locale, String appVersion, String platform, String pushToken, String region, String clientId, int requestCode) {
        this.tenant = tenantsPage;
        this.progressDialog = progressDialog;
        this.email = email;
        this.password = password;
        this.deviceId = deviceId;
        this.sessionToken = sessionToken;
        this.locale = locale;
        this.appVersion = appVersion;
        this.platform = platform;
        this.pushToken = pushToken;
        this.region = region;
        this.clientId = clientId;
        this.requestCode = requestCode;
    }

    @Override
    public final void onResponse(JSONObject response) throws JSONException {
        TenantsPage tenantsPage = this.tenant;
        ProgressDialog progressDialog = this.progressDialog;
        String email = this.email;
        String password = this.password;
        String deviceId = this.deviceId;
        String sessionToken = this.sessionToken;
        String locale = this.locale;
        String appVersion = this.appVersion;
        String platform = this.platform;
        String pushToken = this.pushToken;
        String region = this.region;
        String clientId = this.clientId;
        int requestCode = this.requestCode;
        boolean pageFlag = TenantsPage.pageFlag;
        Objects.requireNonNull(tenantsPage);
        // Only the exact string "True" counts as success, so "true" or any other value takes the
        // failure path. An absent "result" throws JSONException.
        if (response.getString("result").equals("True")) {
            // The dialog is left open when the page was opened with the "pushnotification" extra.
            // Both branches apply the same rule.
            if (!tenantsPage.getIntent().hasExtra("pushnotification")) {
                progressDialog.dismiss();
            }
            // submitRequest runs before continueLogin, and the method returns so the failure toast
            // is skipped.
            tenantsPage.submitRequest(email, password, deviceId);
            tenantsPage.continueLogin(password, deviceId, sessionToken, locale, email, appVersion, platform, pushToken, region, clientId, requestCode);
            return;
        }
        if (!tenantsPage.getIntent().hasExtra("pushnotification")) {
            progressDialog.dismiss();
        }
        new ToastHelper().showToast(tenantsPage.getString(R.string.policy_false), tenantsPage.context);
    }
}
