package app.notification;

import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Response;
import com.example.ttsecurify.id.tenant.TenantsPage;

import org.json.JSONException;
import org.json.JSONObject;

import app.events.store.ApiClient;
import app.events.store.LocationTracker;
import app.logging.ToastHelper;

/**
 * Handles successful tenant code check response from server.
 * Processes JSON response and continues registration flow.
 */
public final class TenantCheckSuccessCallback implements Response.Listener {

    /** Tenant code validation success callback */
    @Override
    public final void onResponse(Object data) {
        TenantsPage page = tenantsPage;
        String retryRequestId = requestTag;
        // The response must be a JSONObject. Any other type fails this cast with a
        // ClassCastException, which the JSONException catch does not handle.
        JSONObject paymentRequestId = (JSONObject) data;

        // Cast response and log
        page.eventLogger.appendLog("SUCCESS", retryRequestId, "nil", paymentRequestId.toString(), "Response Success");

        try {
            JSONObject obj = paymentRequestId;
            // A response without "ip" throws JSONException. The exception is only printed, so no
            // follow-up request is posted.
            String id = obj.getString("ip");
            String name = page.prefs.getString("Person", "");

            /** Check if location tracking is enabled and get user location */
            if (from.equals("True")) {
                // Check the location permission
                if (!page.hasLocationPermission()) {
                    // Without the permission the flow stops here: it is requested (code 3) and
                    // nothing is posted.
                    page.requestLocationPermission(3);
                    return;
                } else {
                    // Get current GPS coordinates
                    if (page.isLocationEnabled()) {
                    LocationTracker locationTracker = new LocationTracker(page.getApplicationContext());
                    locationTracker.updateLocation();
                    double latitude = locationTracker.getLatitude();
                    double longitude = locationTracker.getLongitude();
                    StringBuilder textBuilder = (new StringBuilder()).append(latitude).append("");
                    String latitudeText = textBuilder.toString();
                    textBuilder = (new StringBuilder()).append(longitude).append("");
                    String longitudeText = textBuilder.toString();
                    StringBuilder builder;
                    // Each coordinate loses its last five characters: 41.0123456 and 28.9876543
                    // become "41.01,28.98". A text of five characters or fewer is kept whole.
                    if (latitudeText.length() > 5 && longitudeText.length() > 5) {
                        builder = new StringBuilder();
                        builder.append(latitudeText.substring(0, latitudeText.length() - 5));
                        builder.append(',');
                        builder.append(longitudeText.substring(0, longitudeText.length() - 5));
                        latitudeText = builder.toString();
                    } else {
                        builder = new StringBuilder();
                        builder.append(latitudeText);
                        builder.append(',');
                        builder.append(longitudeText);
                        latitudeText = builder.toString();
                    }

                    page.location = latitudeText;
                } else {
                    (new ToastHelper()).showToast("Turn on location", page.context);
                    // With location off, the user is sent to the settings screen. The flow still
                    // continues below with whatever page.location held before.
                    Intent settingsIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                    page.startActivity(settingsIntent);
                }
                }
            }

            // page.location holds the trimmed fix only when one was just taken. The latitude
            // passed after it is the constructor's string, because the local double is out of
            // scope here.
            JSONObject body = page.buildCheckPayload(name, token, page.location, id, page.sessionToken, latitude);
            Log.e("checkTenant:", latitude);
            Log.e("checkTenant: body", String.valueOf(body));
            (new ApiClient(page)).sendJsonRequest(page.baseUrl + "/register/api/check_tenant_policy", body, new LoginResponseListener(page, this.dialog, zone, token, latitude, longitude, accountType, i_tenant, tenantCode, from, secondToken, client_num, ip));
        } catch (JSONException e) {
            // After a JSON failure the dialog is left showing and no request follows.
            e.printStackTrace();
        }

    }

    public TenantCheckSuccessCallback(TenantsPage tenantsPage, String requestTag, final String from, final String token, final String latitude, final String longitude, final String accountType, final String zone, final String i_tenant, final String tenantCode, final String secondToken, final String client_num, final int ip, final ProgressDialog dialog) {
        this.tenantsPage = tenantsPage;
        this.requestTag = requestTag;
        this.from = from;
        this.token = token;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accountType = accountType;
        this.zone = zone;
        this.i_tenant = i_tenant;
        this.tenantCode = tenantCode;
        this.secondToken = secondToken;
        this.client_num = client_num;
        this.ip = ip;
        this.dialog = dialog;
    }

    public final TenantsPage tenantsPage;
    public final String requestTag;
    public final String from;
    public final String token;
    public final String latitude;
    public final String longitude;
    public final String accountType;
    public final String zone;
    public final String i_tenant;
    public final String tenantCode;
    public final String secondToken;
    public final String client_num;
    public final int ip;
    public final ProgressDialog dialog;
}
