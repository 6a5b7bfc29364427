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
                // so other handlers see these attempt counts.
                if (!tenantsPage.pollState.active) {
                    int attempt = 0;
                    while (true) {
                        // The loop makes at most four passes and raises attempts once per pass.
                        // Starting from 0, it resends at attempts 0, 1 and 2, then marks polling
                        // active and stops. If attempts is already above 3, it only clears the
                        // active flag.
                        if (attempt >= 4) {
                            break;
                        } else if (tenantsPage.pollState.attempts.intValue() > 3) {
                            tenantsPage.pollState.active = Boolean.valueOf(false);
                        } else {
                            tenantsPage.eventLogger.appendLog("FAILURE", requestTag, body.toString(), volleyError.toString(), "Request Failure");
                            try {
                                tenantsPage.handlePendingNotification(endpoint, action);
                            } catch (JSONException e) {
                                // Wrapped as unchecked because the callback signature cannot throw
                                // JSONException.
                                throw new RuntimeException(e);
                            }
                            if (tenantsPage.pollState.attempts.intValue() == 2) {
                                tenantsPage.pollState.active = Boolean.valueOf(true);
                                break;
                            }
                        }
                        tenantsPage.pollState.attempts = Integer.valueOf(tenantsPage.pollState.attempts.intValue() + 1);
                        attempt++;
                    }
                    // Reset after every run, so the next failure starts counting from 0.
                    tenantsPage.pollState.attempts = 0;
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
                if (!tenantsPage.pollState.active) {
                    for (int attempt = 0; attempt < 4; attempt++) {
                        if (tenantsPage.pollState.attempts.intValue() <= 3) {
                            tenantsPage.eventLogger.appendLog("FAILURE", requestTag, "null", volleyError.toString(), "Response Failure");
                            tenantsPage.submitRequest(endpoint, action, value);
                            if (tenantsPage.pollState.attempts.intValue() == 2) {
                                tenantsPage.pollState.active = Boolean.valueOf(true);
                                break;
                            }
                        } else {
                            tenantsPage.pollState.active = Boolean.valueOf(false);
                        }
                        tenantsPage.pollState.attempts = Integer.valueOf(tenantsPage.pollState.attempts.intValue() + 1);
                    }
                    tenantsPage.pollState.attempts = 0;
                    return;
                }
                return;
            }
        }
    }
}
