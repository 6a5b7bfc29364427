/*
 * Handles a failed Volley request from TenantsPage by logging it and, unless TenantsPage.pollState
 * rules it out, reopening the tenant OTP flow with the tenant settings captured at construction.
 * The retry decision and the dialog dismissal are independent: the dialog is closed on every error
 * unless the page's Intent carries the pushnotification extra.
 */
package app.notification;

import android.app.ProgressDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.example.ttsecurify.id.tenant.TenantsPage;

import app.tenant.PollState;


public final class RetryLoginCallback implements Response.ErrorListener {

    @Override
    public final void onErrorResponse(VolleyError error) {
        TenantsPage page = tenantsPage;
        // Skipped while pollState.active is set, so a failure that arrives during an active run
        // starts no further retries. Otherwise one new request per failure, for three failures
        // in a row (PollState.retry).
        if (!page.pollState.active && page.pollState.retry()) {
            // Logged only when a retry happens; failures skipped by the check above leave no log
            // entry.
            page.eventLogger.appendLog("FAILURE", requestTag, "nil", error.toString(), "Request Failure");
            // Every captured constructor argument is passed back unchanged, so the retry repeats
            // the original tenant, token and OTP settings.
            page.openTenantOtp(tenantId, tenantUserId, tenantName, isCorporate, token, appOneTime, otpType, locationRequired,
                     ipRequired, clipboardEnabled, totpExpirationTime);
        }

        if (!page.getIntent().hasExtra("pushnotification")) {
            // Runs whether or not a retry was started above.
            dialog.dismiss();
        }
    }

    /**
     * Only stores the values; nothing is checked here, so a null tenant value reaches
     * openTenantOtp as it is.
     */
    public RetryLoginCallback(TenantsPage tenantsPage, String requestTag, final String tenantId, final String tenantUserId, final String tenantName, final String isCorporate, final String token, final String appOneTime, final String otpType, final String locationRequired, final String ipRequired, final String clipboardEnabled, final int totpExpirationTime, final ProgressDialog dialog) {
        this.tenantsPage = tenantsPage;
        this.requestTag = requestTag;
        this.tenantId = tenantId;
        this.tenantUserId = tenantUserId;
        this.tenantName = tenantName;
        this.isCorporate = isCorporate;
        this.token = token;
        this.appOneTime = appOneTime;
        this.otpType = otpType;
        this.locationRequired = locationRequired;
        this.ipRequired = ipRequired;
        this.clipboardEnabled = clipboardEnabled;
        this.totpExpirationTime = totpExpirationTime;
        this.dialog = dialog;
    }

    public final TenantsPage tenantsPage;
    public final String requestTag;
    public final String tenantId;
    public final String tenantUserId;
    public final String tenantName;
    public final String isCorporate;
    public final String token;
    public final String appOneTime;
    public final String otpType;
    public final String locationRequired;
    public final String ipRequired;
    public final String clipboardEnabled;
    public final int totpExpirationTime;
    public final ProgressDialog dialog;
}
