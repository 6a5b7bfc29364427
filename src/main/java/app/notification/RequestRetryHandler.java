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
 * 1 a String value. The cast in b depends on that pairing.
 */
public final class RequestRetryHandler implements Response.ErrorListener {
    public final String action;
    public final String endpoint;
    public final TenantsPage tenant;
    public final String requestTag;
    public final Object payload;

    public final int mode;

    public RequestRetryHandler(TenantsPage tenantsPage, String requestTag, JSONObject body, String endpoint, String action) {
        this.mode = 0;
        this.tenant = tenantsPage;
        this.requestTag = requestTag;
        this.payload = body;
        this.endpoint = endpoint;
        this.action = action;
    }

    public RequestRetryHandler(TenantsPage tenantsPage, String requestTag, String endpoint, String action, String value) {
        this.mode = 1;
        this.tenant = tenantsPage;
        this.requestTag = requestTag;
        this.endpoint = endpoint;
        this.action = action;
        this.payload = value;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        switch (this.mode) {
            case 0: {
                TenantsPage tenantsPage = this.tenant;
                String requestTag = this.requestTag;
                JSONObject body = (JSONObject) this.payload;
                String endpoint = this.endpoint;
                String action = this.action;
                // Retries happen only while polling is inactive. pollState is shared on the page,
                // so other handlers see these attempt counts. One resend per failure, for three
                // failures in a row (PollState.retry).
                if (!tenantsPage.pollState.active && tenantsPage.pollState.retry()) {
                    tenantsPage.eventLogger.appendLog("FAILURE", requestTag, body.toString(), volleyError.toString(), "Request Failure");
                    try {
                        tenantsPage.handlePendingNotification(endpoint, action);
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
                TenantsPage tenantsPage = this.tenant;
                String requestTag = this.requestTag;
                String endpoint = this.endpoint;
                String action = this.action;
                String value = (String) this.payload;
                if (!tenantsPage.pollState.active && tenantsPage.pollState.retry()) {
                    tenantsPage.eventLogger.appendLog("FAILURE", requestTag, "null", volleyError.toString(), "Response Failure");
                    tenantsPage.submitRequest(endpoint, action, value);
                }
                return;
            }
        }
    }
}
