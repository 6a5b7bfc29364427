/*
 * Logs a failed request with the body it sent and the error supplied at construction, then clears
 * the static TenantsPage.primaryServerActive flag. TenantRetryFailureCallback checks that flag,
 * together with secondaryServerActive, to decide when to fall back to the original_* server
 * settings.
 */
package app.notification;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.example.ttsecurify.id.tenant.TenantsPage;

import org.json.JSONObject;

public final class TenantFailureCallback implements Response.ErrorListener {

    @Override
    public final void onErrorResponse(VolleyError error) {
        TenantsPage page = tenantsPage;
        page.eventLogger.appendLog("FAILURE", requestTag, requestBody.toString(), this.error.toString(), "Request Failure");
        TenantsPage.primaryServerActive = false;
    }

    public TenantFailureCallback(TenantsPage tenantsPage, String requestTag, final JSONObject requestBody, final VolleyError error) {
        this.tenantsPage = tenantsPage;
        this.requestTag = requestTag;
        this.requestBody = requestBody;
        this.error = error;
    }

    public final TenantsPage tenantsPage;
    public final String requestTag;
    public final JSONObject requestBody;
    public final VolleyError error;
}
