/*
 * Handles the check_totp reply queued by the tenant list handler, acting as both its success and
 * its error listener. A non-empty array makes the page restore its session from the stored server
 * hosts, certificates and hostnames. An error only logs the current URL.
 */
package app.notification;

import com.android.volley.VolleyError;
import com.android.volley.Response;

import android.content.SharedPreferences;
import android.util.Log;

import com.example.ttsecurify.id.tenant.TenantsPage;

import org.json.JSONArray;

/**
 * Handles the check_totp response by applying the stored server settings.
 */
public final class TotpCheckHandler implements Response.Listener, Response.ErrorListener {

    public final TenantsPage page;
    public final SharedPreferences preferences;

    public TotpCheckHandler(TenantsPage page, SharedPreferences preferences) {
        this.page = page;
        this.preferences = preferences;
    }

    @Override
    public void onResponse(Object response) {
        TenantsPage page = this.page;
        SharedPreferences sharedPreferences = this.preferences;
        JSONArray array = (JSONArray) response;

        // A null or empty array leaves the session untouched.
        if (array != null && array.length() > 0) {
            Log.e("check_totp control", "checkConreol");

            // The arguments are passed in the order s1, c1, s2, c2, h1, h2, each defaulting to
            // empty, followed by true.
            page.restoreSession(sharedPreferences.getString("s1", ""), sharedPreferences.getString("c1", ""),
                    sharedPreferences.getString("s2", ""), sharedPreferences.getString("c2", ""),
                    sharedPreferences.getString("h1", ""), sharedPreferences.getString("h2", ""), true);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        TenantsPage page = this.page;
        SharedPreferences preferences = this.preferences;
        Log.e("stst 22 error", "dynamic_url:" + page.baseUrl + " -- s1:" + preferences.getString("s1", ""));
    }
}
