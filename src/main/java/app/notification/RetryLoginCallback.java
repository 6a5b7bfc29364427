package app.notification;

import android.app.ProgressDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.example.ttsecurify.id.tenant.TenantsPage;

import app.tenant.PollState;


/**
 * Volley error listener that retries the tenant check on TenantsPage, bounded by
 * pollState.attempts. It dismisses the progress dialog unless the page's intent carries the
 * "pushnotification" extra.
 */
public final class RetryLoginCallback implements Response.ErrorListener {

    @Override
    public final void onErrorResponse(VolleyError error) {
        TenantsPage page = tenantsPage;
        String retryRequestId = requestTag;
        String paymentRequestId = requestBody;
        String paymentCardId = prefsName;
        String saltValue = payload;
        String qrDataValue = endpoint;
        String paymentAmount = host;
        String refNo = scheme;
        String paymentAmount1 = token;
        String tenantCode = userId;
        String tenantCode1 = deviceId;
        String qrCodeValue = this.tenantCode;
        int timeDiff = attemptCount;
        ProgressDialog progressDialog = this.dialog;
        // Skipped while pollState.active is set, so a failure that arrives during an active run
        // starts no further retries. Otherwise one new request per failure, for three failures
        // in a row (PollState.retry).
        if (!page.pollState.active && page.pollState.retry()) {
            page.eventLogger.appendLog("FAILURE", retryRequestId, "nil", error.toString(), "Request Failure");
            page.openTenantOtp(paymentRequestId, paymentCardId, saltValue, qrDataValue, paymentAmount, refNo, paymentAmount1, tenantCode,
                     tenantCode1, qrCodeValue, timeDiff);
        }

        if (!page.getIntent().hasExtra("pushnotification")) {
            progressDialog.dismiss();
        }
    }

    public RetryLoginCallback(TenantsPage tenantsPage, String requestTag, final String requestBody, final String prefsName, final String payload, final String endpoint, final String host, final String scheme, final String token, final String userId, final String deviceId, final String tenantCode, final int attemptCount, final ProgressDialog dialog) {
        this.tenantsPage = tenantsPage;
        this.requestTag = requestTag;
        this.requestBody = requestBody;
        this.prefsName = prefsName;
        this.payload = payload;
        this.endpoint = endpoint;
        this.host = host;
        this.scheme = scheme;
        this.token = token;
        this.userId = userId;
        this.deviceId = deviceId;
        this.tenantCode = tenantCode;
        this.attemptCount = attemptCount;
        this.dialog = dialog;
    }

    public final TenantsPage tenantsPage;
    public final String requestTag;
    public final String requestBody;
    public final String prefsName;
    public final String payload;
    public final String endpoint;
    public final String host;
    public final String scheme;
    public final String token;
    public final String userId;
    public final String deviceId;
    public final String tenantCode;
    public final int attemptCount;
    public final ProgressDialog dialog;
}
