package app.notification;

import com.android.volley.VolleyError;
import com.android.volley.Response;

import com.example.ttsecurify.id.tenant.TenantsPage;
import app.logging.ToastHelper;
import com.ttsecurify.lock.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Error listener whose mode is fixed by the constructor: mode 0 carries a JSONObject body and mode
 * 1 a String value. The cast in onErrorResponse depends on that pairing. Mode 1 keeps the e-mail in
 * tenantId, the tenant id in userId and the tenant user id in payload, the order submitRequest
 * takes them in.
 */
public final class RequestRetryHandler implements Response.ErrorListener {
    public final String userId;
    public final String tenantId;
    public final TenantsPage page;
    public final String requestTag;
    public final Object payload;

    public final int mode;

    public RequestRetryHandler(TenantsPage tenantsPage, String requestTag, JSONObject body, String tenantId, String userId) {
        this.mode = 0;
        this.page = tenantsPage;
        this.requestTag = requestTag;
        this.payload = body;
        this.tenantId = tenantId;
        this.userId = userId;
    }

    public RequestRetryHandler(TenantsPage tenantsPage, String requestTag, String email, String tenantId, String tenantUserId) {
        this.mode = 1;
        this.page = tenantsPage;
        this.requestTag = requestTag;
        this.tenantId = email;
        this.userId = tenantId;
        this.payload = tenantUserId;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        switch (this.mode) {
            case 0: {
                TenantsPage tenantsPage = this.page;
                String requestTag = this.requestTag;
                JSONObject body = (JSONObject) this.payload;
                String tenantId = this.tenantId;
                String userId = this.userId;
                // Retries happen only while polling is inactive. pollState is shared on the page,
                // so other handlers see these attempt counts. One resend per failure, for three
                // failures in a row (PollState.retry).
                if (!tenantsPage.pollState.active && tenantsPage.pollState.retry()) {
                    tenantsPage.eventLogger.appendLog("FAILURE", requestTag, body.toString(), volleyError.toString(), "Request Failure");
                    try {
                        tenantsPage.handlePendingNotification(tenantId, userId);
                    } catch (JSONException e) {
                        // Wrapped as unchecked because the callback signature cannot throw
                        // JSONException.
                        throw new RuntimeException(e);
                    }
                }
                // Mode 0 always shows the email error, even when retries were skipped. Mode 1
                // shows nothing.
                new ToastHelper().showToast(tenantsPage.getString(R.string.email_error), tenantsPage.context);
                return;
            }
            default: {
                TenantsPage tenantsPage = this.page;
                String requestTag = this.requestTag;
                String email = this.tenantId;
                String tenantId = this.userId;
                String tenantUserId = (String) this.payload;
                if (!tenantsPage.pollState.active && tenantsPage.pollState.retry()) {
                    tenantsPage.eventLogger.appendLog("FAILURE", requestTag, "null", volleyError.toString(), "Response Failure");
                    tenantsPage.submitRequest(email, tenantId, tenantUserId);
                }
                return;
            }
        }
    }
}
