/*
 * Logs each failure with its request body before failing over. Both server flags are static on
 * TenantsPage, so failures recorded by other callbacks count toward the check made after the
 * failover. When neither server is active, the original_* settings are restored, both flags reset
 * to true, the progress bar is hidden and the tenants are reloaded. Otherwise
 * TenantsPage.restoreSession receives all six s/c/h values.
 */
package app.notification;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.android.volley.Request;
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
        page.eventLogger.appendLog("FAILURE", requestTag, requestBody.toString(), error.toString(), "Request Failure");
        if (page.baseUrl.equals(StringBuilders.create("https://").append(prefs.getString("s1", "")).toString())) {
            TenantsPage.primaryServerActive = false;
            // dynamic_url is written with apply() and dynamic_hostname with commit(); the retry
            // URL is then read back from prefs instead of being built from s2 directly.
            page.prefsEditor.putString("dynamic_url", StringBuilders.create("https://").append(prefs.getString("s2", "")).toString()).apply();
            page.prefsEditor.putString("dynamic_hostname", prefs.getString("h2", "")).commit();
            StringBuilder builder = new StringBuilder();
            AppUtils.appendPreference(prefs, "s2", "", builder, "URL BURADA BOSA DUSUYOR :");
            AppUtils.appendPreference(prefs, "dynamic_url", "", builder, "Hostname");
            Log.e("Jordan Line 1631", builder.append(prefs.getString("dynamic_hostname", "")).toString());
            // The s2 certificate is loaded before the retry is queued.
            page.loadCertificate(prefs.getString("c2", ""), page.getApplicationContext());
            String url = prefs.getString("dynamic_url", "") + "/register/api/check_totp";
            // Re-sends payload, not requestBody; the new failure handler receives the retry URL,
            // the payload and this error.
            requestQueue.add(new TenantsPage.JsonRequest(Request.Method.POST, url, payload, new TotpCheckHandler(page, prefs), new TenantFailureHandler(page, url, payload, error)));
        } else if (page.baseUrl.equals(StringBuilders.create("https://").append(prefs.getString("s2", "")).toString())) {
            // This branch fails over to s1 with h1 and c1. It differs from the s1 branch in its
            // success and error handlers and in writing both values with commit().
            TenantsPage.secondaryServerActive = false;
            page.prefsEditor.putString("dynamic_url", StringBuilders.create("https://").append(prefs.getString("s1", "")).toString()).commit();
            page.prefsEditor.putString("dynamic_hostname", prefs.getString("h1", "")).commit();
            StringBuilder builder = new StringBuilder();
            AppUtils.appendPreference(prefs, "s1", "", builder, "URL BURADA BOSA DUSUYOR :");
            AppUtils.appendPreference(prefs, "dynamic_url", "", builder, "Hostname");
            Log.e("Jordan Line 1676", builder.append(prefs.getString("dynamic_hostname", "")).toString());
            page.loadCertificate(prefs.getString("c1", ""), page.getApplicationContext());
            String url = prefs.getString("dynamic_url", "") + "/register/api/check_totp";
            requestQueue.add(new TenantsPage.JsonRequest(Request.Method.POST, url, payload, FlowHandler.DEFAULT_INSTANCE, new TenantFailureCallback(page, url, payload, error)));
        }

        // Worked case: s1 failed earlier and cleared primaryServerActive; now s2 fails and clears
        // secondaryServerActive, so both are false and this fallback runs after the s2 branch has
        // already queued its retry to s1.
        if (!TenantsPage.primaryServerActive && !TenantsPage.secondaryServerActive) {
            StringBuilder builder = StringBuilders.create("LOCAL DE \u00c7ALI\u015eIRs1:");
            AppUtils.appendPreference(prefs, "original_url", "", builder, " c1:");
            AppUtils.appendPreference(prefs, "original_certificate", "", builder, " host");
            Log.e("LOCAL DE \u00c7ALI\u015eIR", builder.append(prefs.getString("original_hostname", "")).toString());
            page.prefsEditor.putString("dynamic_url", prefs.getString("original_url", "")).commit();
            page.prefsEditor.putString("dynamic_hostname", prefs.getString("original_hostname", "")).commit();
            StringBuilder builder1 = new StringBuilder();
            AppUtils.appendPreference(prefs, "s2", "", builder1, "     URL BURADA BOSA DUSUYOR :");
            AppUtils.appendPreference(prefs, "dynamic_url", "", builder1, "Hostname");
            Log.e("Jordan Line 1695", builder1.append(prefs.getString("dynamic_hostname", "")).toString());
            page.loadCertificate(prefs.getString("original_certificate", ""), page.getApplicationContext());
            page.usingFallback = false;
            // Both flags go back to true, so the next failure starts a fresh s1/s2 failover.
            TenantsPage.primaryServerActive = true;
            TenantsPage.secondaryServerActive = true;
            // The progress bar is hidden only on this path, before loadTenants.
            progressBar.setVisibility(View.GONE);
            page.loadTenants();
        } else {
            Log.e("Rest response TenantPage.java zzz", error.toString());
            Log.e("MORGANNN URL: TenantPage.java ZZZ ", requestTag);
            // Reached while at least one server is still marked active; the last argument is
            // always true here.
            page.restoreSession(prefs.getString("s1", ""), prefs.getString("c1", ""), prefs.getString("s2", ""), prefs.getString("c2", ""), prefs.getString("h1", ""), prefs.getString("h2", ""), true);
        }

    }

    /**
     * requestQueue is the queue that the retried request is added to.
     */
    public TenantRetryFailureCallback(TenantsPage tenantsPage, String requestTag, final JSONObject requestBody, final SharedPreferences prefs, final JSONObject payload, final RequestQueue requestQueue, final ProgressBar progressBar) {
        this.tenantsPage = tenantsPage;
        this.requestTag = requestTag;
        this.requestBody = requestBody;
        this.prefs = prefs;
        this.payload = payload;
        this.requestQueue = requestQueue;
        this.progressBar = progressBar;
    }

    public final TenantsPage tenantsPage;
    public final String requestTag;
    public final JSONObject requestBody;
    public final SharedPreferences prefs;
    public final JSONObject payload;
    public final RequestQueue requestQueue;
    public final ProgressBar progressBar;
}
