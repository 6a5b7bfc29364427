package app.notification;

import android.content.SharedPreferences;
import android.util.Log;
import android.widget.ProgressBar;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.example.ttsecurify.id.tenant.TenantsPage;

import org.json.JSONObject;

import app.register.callbacks.FlowHandler;

import app.util.AppUtils;
import app.util.StringBuilders;

/**
 * Error listener for a request to one of two servers stored as "s1" and "s2", with certificates
 * "c1"/"c2" and hostnames "h1"/"h2". It marks the failed server inactive, points dynamic_url at the
 * other one and re-sends check_totp there. Once both servers are inactive it falls back to the
 * original_* preferences.
 */
public final class TenantRetryFailureCallback implements Response.ErrorListener {

    @Override
    public final void onErrorResponse(VolleyError error) {
        TenantsPage page = tenantsPage;
        String retryRequestId = requestTag;
        JSONObject paymentRequestId = requestBody;
        SharedPreferences paymentCardId = prefs;
        JSONObject saltValue = payload;
        RequestQueue qrDataValue = retryPolicy;
        ProgressBar progressBar = this.progressBar;
        page.eventLogger.appendLog("FAILURE", retryRequestId, paymentRequestId.toString(), error.toString(), "Request Failure");
        if (page.baseUrl.equals(StringBuilders.create("https://").append(paymentCardId.getString("s1", "")).toString())) {
            TenantsPage.primaryServerActive = false;
            page.prefsEditor.putString("dynamic_url", StringBuilders.create("https://").append(paymentCardId.getString("s2", "")).toString()).apply();
            page.prefsEditor.putString("dynamic_hostname", paymentCardId.getString("h2", "")).commit();
            StringBuilder builder = new StringBuilder();
            AppUtils.appendPreference(paymentCardId, "s2", "", builder, "URL BURADA BOSA DUSUYOR :");
            AppUtils.appendPreference(paymentCardId, "dynamic_url", "", builder, "Hostname");
            Log.e("Jordan Line 1631", builder.append(paymentCardId.getString("dynamic_hostname", "")).toString());
            // The certificate is loaded before the request is queued, so the retry to s2 goes out
            // after c2 is in place.
            page.loadCertificate(paymentCardId.getString("c2", ""), page.getApplicationContext());
            String url = paymentCardId.getString("dynamic_url", "") + "/register/api/check_totp";
            // The saved payload, not requestBody, is re-sent to check_totp on s2.
            qrDataValue.add(new TenantsPage.JsonRequest(1, url, saltValue, new TotpCheckHandler(page, paymentCardId), new TenantFailureHandler(page, url, saltValue, error)));
        } else if (page.baseUrl.equals(StringBuilders.create("https://").append(paymentCardId.getString("s2", "")).toString())) {
            // This branch fails over to s1 with h1 and c1. It differs from the s1 branch in its
            // success and error handlers and in writing both values with commit().
            TenantsPage.secondaryServerActive = false;
            page.prefsEditor.putString("dynamic_url", StringBuilders.create("https://").append(paymentCardId.getString("s1", "")).toString()).commit();
            page.prefsEditor.putString("dynamic_hostname", paymentCardId.getString("h1", "")).commit();
            StringBuilder builder = new StringBuilder();
            AppUtils.appendPreference(paymentCardId, "s1", "", builder, "URL BURADA BOSA DUSUYOR :");
            AppUtils.appendPreference(paymentCardId, "dynamic_url", "", builder, "Hostname");
            Log.e("Jordan Line 1676", builder.append(paymentCardId.getString("dynamic_hostname", "")).toString());
            page.loadCertificate(paymentCardId.getString("c1", ""), page.getApplicationContext());
            String url = paymentCardId.getString("dynamic_url", "") + "/register/api/check_totp";
            qrDataValue.add(new TenantsPage.JsonRequest(1, url, saltValue, FlowHandler.DEFAULT_INSTANCE, new TenantFailureCallback(page, url, saltValue, error)));
        }

        // Both flags are static and are checked after either branch, so this runs once both
        // servers have failed, whether on this call or an earlier one.
        if (!TenantsPage.primaryServerActive && !TenantsPage.secondaryServerActive) {
            StringBuilder builder = StringBuilders.create("LOCAL DE \u00c7ALI\u015eIRs1:");
            AppUtils.appendPreference(paymentCardId, "original_url", "", builder, " c1:");
            AppUtils.appendPreference(paymentCardId, "original_certificate", "", builder, " host");
            Log.e("LOCAL DE \u00c7ALI\u015eIR", builder.append(paymentCardId.getString("original_hostname", "")).toString());
            // Restores the original endpoint, hostname and certificate. Both flags are then set
            // back to true so the next failure starts the s1/s2 cycle again.
            page.prefsEditor.putString("dynamic_url", paymentCardId.getString("original_url", "")).commit();
            page.prefsEditor.putString("dynamic_hostname", paymentCardId.getString("original_hostname", "")).commit();
            StringBuilder builder1 = new StringBuilder();
            AppUtils.appendPreference(paymentCardId, "s2", "", builder1, "     URL BURADA BOSA DUSUYOR :");
            AppUtils.appendPreference(paymentCardId, "dynamic_url", "", builder1, "Hostname");
            Log.e("Jordan Line 1695", builder1.append(paymentCardId.getString("dynamic_hostname", "")).toString());
            page.loadCertificate(paymentCardId.getString("original_certificate", ""), page.getApplicationContext());
            page.usingFallback = false;
            TenantsPage.primaryServerActive = true;
            TenantsPage.secondaryServerActive = true;
            // 8 is View.GONE.
            progressBar.setVisibility(8);
            page.loadTenants();
        } else {
            Log.e("Rest response TenantPage.java zzz", error.toString());
            Log.e("MORGANNN URL: TenantPage.java ZZZ ", retryRequestId);
            // While one server is still marked active, both servers are configured again from the
            // stored s1, c1, s2, c2, h1 and h2 values.
            page.restoreSession(paymentCardId.getString("s1", ""), paymentCardId.getString("c1", ""), paymentCardId.getString("s2", ""), paymentCardId.getString("c2", ""), paymentCardId.getString("h1", ""), paymentCardId.getString("h2", ""), true);
        }

    }

    /**
     * retryPolicy is the RequestQueue that the retried request is added to.
     */
    public TenantRetryFailureCallback(TenantsPage tenantsPage, String requestTag, final JSONObject requestBody, final SharedPreferences prefs, final JSONObject payload, final RequestQueue retryPolicy, final ProgressBar progressBar) {
        this.tenantsPage = tenantsPage;
        this.requestTag = requestTag;
        this.requestBody = requestBody;
        this.prefs = prefs;
        this.payload = payload;
        this.retryPolicy = retryPolicy;
        this.progressBar = progressBar;
    }

    public final TenantsPage tenantsPage;
    public final String requestTag;
    public final JSONObject requestBody;
    public final SharedPreferences prefs;
    public final JSONObject payload;
    public final RequestQueue retryPolicy;
    public final ProgressBar progressBar;
}
