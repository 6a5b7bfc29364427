/*
 * First step of a tenant policy check. It receives a reply carrying the client IP, logs it,
 * optionally refreshes the page's location, then builds the check payload. The payload is posted
 * to /register/api/check_tenant_policy with a PolicyCheckCallback, which receives the same
 * progress dialog. The page's location field is shared state: it is written here and read when the
 * payload is built.
 */
package app.notification;

import com.android.volley.Response;

import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Log;

import com.example.ttsecurify.id.tenant.TenantsPage;
import com.example.ttsecurify.id.tenant.PolicyCheckCallback;

import org.json.JSONException;
import org.json.JSONObject;

import app.events.store.ApiClient;
import app.events.store.LocationTracker;
import app.logging.ToastHelper;

public final class CheckTenantPolicyCallback implements Response.Listener {
    public final TenantsPage page;
    public final String requestTag;
    public final ProgressDialog progressDialog;
    public final String locationRequired;
    public final String tenantId;
    public final String tenantUserId;

    public CheckTenantPolicyCallback(TenantsPage page, String requestTag, ProgressDialog progressDialog, String locationRequired, String tenantId, String tenantUserId, String ipRequired, String tenantName) {
        super();
        this.page = page;
        this.requestTag = requestTag;
        this.progressDialog = progressDialog;
        this.locationRequired = locationRequired;
        this.tenantId = tenantId;
        this.tenantUserId = tenantUserId;
    }

    @Override
    public final void onResponse(Object response) {
        // A response that is not a JSONObject throws ClassCastException here, before anything is
        // logged.
        JSONObject body = (JSONObject)response;
        TenantsPage tenantsPage = this.page;
        tenantsPage.eventLogger.appendLog("SUCCESS", this.requestTag, "nil", body.toString(), "Response Success");
        // Pages opened with the pushnotification extra keep the dialog open at this point.
        if(!tenantsPage.getIntent().hasExtra("pushnotification")) {
            this.progressDialog.dismiss();
        }
        try {
            String ip = body.getString("ip");
            // When no Person preference is set, an empty string is sent.
            String person = tenantsPage.prefs.getString("Person", "");
            // Location is gathered only when locationRequired is exactly "True", case-sensitive;
            // otherwise the page's current location value is sent unchanged.
            if(this.locationRequired.equals("True")) {
                if(tenantsPage.hasLocationPermission()) {
                    if(this.page.isLocationEnabled()) {
                        LocationTracker tracker = new LocationTracker(this.page.getApplicationContext());
                        tracker.updateLocation();
                        double lat = tracker.getLatitude();
                        double lon = tracker.getLongitude();
                        // Concatenation uses Double.toString, so the trim below counts characters,
                        // not decimal places: 52.37012345 (11 characters) becomes 52.370.
                        String latText = lat + "";
                        String lonText = lon + "";
                        // Drop the last five characters of both coordinates
                        if(latText.length() > 5 && lonText.length() > 5) {
                            // If either text has five characters or fewer, neither one is trimmed.
                            int latEnd = latText.length() - 5;
                            int lonEnd = lonText.length() - 5;
                            latText = latText.substring(0, latEnd);
                            lonText = lonText.substring(0, lonEnd);
                        }
                        this.page.location = latText + "," + lonText;
                    }
                    else {
                        // With location off the user is sent to the settings screen. There is no
                        // return, so the request below still goes out with whatever page.location
                        // already holds.
                        new ToastHelper().showToast("Turn on location", this.page.context);
                        this.page.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                    }
                }
                else {
                    // Without the location permission it is requested (code 4) and no policy
                    // request is sent.
                    if(!this.page.getIntent().hasExtra("pushnotification")) {
                        this.progressDialog.dismiss();
                    }
                    this.page.requestLocationPermission(4);
                    return;
                }
            }
            // page.location here is either the value just computed or the one left from an earlier
            // call.
            JSONObject jObject = this.page.buildCheckPayload(person, this.tenantId, this.page.location, ip, this.page.sessionToken, this.tenantUserId);
            Log.e("checkTenant:2", this.tenantUserId);
            new ApiClient(this.page).sendRequest(this.page.baseUrl + "/register/api/check_tenant_policy", jObject, new PolicyCheckCallback(this.page, this.tenantId, this.tenantUserId, this.progressDialog));
        }
        catch(JSONException e) {
            // A missing "ip" key lands here. Nothing is sent, and the progress dialog, already
            // dismissed above unless the push extra was set, stays closed.
            e.printStackTrace();
        }
    }
}
