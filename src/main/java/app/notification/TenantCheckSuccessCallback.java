/*
 * Continues tenant registration after the tenant code check succeeds. It logs the JSON response,
 * reads the server-reported ip and the stored Person value, and may store a trimmed GPS fix in
 * TenantsPage.location. It then posts the payload from TenantsPage.buildCheckPayload to
 * /register/api/check_tenant_policy, and LoginResponseListener receives the dialog and the tenant
 * settings held here. A missing ip key raises a JSONException, which is caught and printed, so no
 * follow-up request is sent.
 */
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
        // Assumes Volley delivered a JSONObject; any other type fails here with ClassCastException
        // before logging.
        JSONObject response = (JSONObject) data;

        // Cast response and log
        page.eventLogger.appendLog("SUCCESS", requestTag, "nil", response.toString(), "Response Success");

        try {
            // Throws JSONException when the response has no ip key, jumping straight to the catch
            // below.
            String ip = response.getString("ip");
            // Falls back to an empty string when no Person value is stored. Only the exact string
            // True enables the location block; true or TRUE skip it and keep whatever
            // page.location already holds.
            String person = page.prefs.getString("Person", "");

            /** Check if location tracking is enabled and get user location */
            if (locationRequired.equals("True")) {
                // Check the location permission
                if (!page.hasLocationPermission()) {
                    // Without the permission the flow stops here: it is requested (code 3) and
                    // nothing is posted.
                    page.requestLocationPermission(3);
                    return;
                } else {
                    // Get current GPS coordinates
                    if (page.isLocationEnabled()) {
                    // A new tracker is made for each response, and updateLocation is called before
                    // the coordinates are read.
                    LocationTracker locationTracker = new LocationTracker(page.getApplicationContext());
                    locationTracker.updateLocation();
                    double latitude = locationTracker.getLatitude();
                    double longitude = locationTracker.getLongitude();
                    // Appending a double gives its Double.toString text, so the trimming below
                    // works on characters, not decimal places.
                    StringBuilder textBuilder = (new StringBuilder()).append(latitude).append("");
                    String latitudeText = textBuilder.toString();
                    textBuilder = (new StringBuilder()).append(longitude).append("");
                    String longitudeText = textBuilder.toString();
                    StringBuilder builder;
                    // Each string loses its last five characters only when both are longer than
                    // five; for example, 41.0082376 and 28.9783589 become 41.00,28.97, while 0.0
                    // and 0.0 stay whole as 0.0,0.0.
                    if (latitudeText.length() > 5 && longitudeText.length() > 5) {
                        builder = new StringBuilder();
                        builder.append(latitudeText.substring(0, latitudeText.length() - 5));
                        builder.append(',');
                        builder.append(longitudeText.substring(0, longitudeText.length() - 5));
                        // latitudeText is reused to hold the joined pair.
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
                    // With location services off, the user is sent to system settings, but the
                    // flow does not stop: the request below still goes out with the previous
                    // page.location.
                    Intent settingsIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                    page.startActivity(settingsIntent);
                }
                }
            }

            // page.location holds the trimmed fix only when one was just taken.
            JSONObject body = page.buildCheckPayload(person, tenantId, page.location, ip, page.sessionToken, tenantUserId);
            // Logged at error level, together with the full body on the next line.
            Log.e("checkTenant:", tenantUserId);
            Log.e("checkTenant: body", String.valueOf(body));
            (new ApiClient(page)).sendJsonRequest(page.baseUrl + "/register/api/check_tenant_policy", body, new LoginResponseListener(page, this.dialog, email, tenantId, tenantUserId, tenantName, otpType, ipRequired, clipboardEnabled, locationRequired, appOneTime, isCorporate, totpExpirationTime));
        } catch (JSONException e) {
            // On a parse failure the stack trace is only printed; this callback does not touch the
            // dialog on this path.
            e.printStackTrace();
        }

    }

    /**
     * email is passed on only to LoginResponseListener; it is not part of the check payload.
     */
    public TenantCheckSuccessCallback(TenantsPage tenantsPage, String requestTag, final String locationRequired, final String tenantId, final String tenantUserId, final String tenantName, final String otpType, final String email, final String ipRequired, final String clipboardEnabled, final String appOneTime, final String isCorporate, final int totpExpirationTime, final ProgressDialog dialog) {
        this.tenantsPage = tenantsPage;
        this.requestTag = requestTag;
        this.locationRequired = locationRequired;
        this.tenantId = tenantId;
        this.tenantUserId = tenantUserId;
        this.tenantName = tenantName;
        this.otpType = otpType;
        this.email = email;
        this.ipRequired = ipRequired;
        this.clipboardEnabled = clipboardEnabled;
        this.appOneTime = appOneTime;
        this.isCorporate = isCorporate;
        this.totpExpirationTime = totpExpirationTime;
        this.dialog = dialog;
    }

    public final TenantsPage tenantsPage;
    public final String requestTag;
    public final String locationRequired;
    public final String tenantId;
    public final String tenantUserId;
    public final String tenantName;
    public final String otpType;
    public final String email;
    public final String ipRequired;
    public final String clipboardEnabled;
    public final String appOneTime;
    public final String isCorporate;
    public final int totpExpirationTime;
    public final ProgressDialog dialog;
}
