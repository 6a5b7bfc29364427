/*
 * Records the device's current position once per distinct place, after checking that both location
 * permissions are granted and that a GPS or network provider is on. The coordinates from
 * LocationTracker become strings with their last five characters cut off. They are compared with
 * every pair already stored under indexed keys in the "PREFS" preferences. A new pair is posted
 * with the stored email and device token to the save_location endpoint. Only a "True" result
 * stores the pair, its reverse-geocoded address and the increased count, and shows them on screen.
 * Failed requests and newly granted permissions both run saveLocation again, so it must stay safe
 * to repeat.
 */
package com.example.ttsecurify.id.settings;

import com.android.volley.VolleyError;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.events.store.ApiCallback;
import app.events.store.ApiClient;
import app.events.store.LocationTracker;
import app.logging.ToastHelper;
import app.otp.NavigationDialogClickListener;
import app.tenant.PollState;
import app.ui.LocaleUtils;
import behaviour.ClickHandler;

import com.ttsecurify.lock.R;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationActivity extends AppCompatActivity {
    public TextView locationText,longitudeText,latitudeText;
    public List<Address> addresses;
    public Geocoder geocoder;
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;

    public LocationTracker locationTracker;

    /**
     * latitude and longitude hold the trimmed coordinate strings; the response callback reads
     * these fields, not copies, when it stores and shows them.
     */
    public String latitude,longitude,dynamicUrl,deviceToken;
    public ApiClient apiClient;
    /**
     * Number of stored places, mirrored in the "count_locations" preference; entries use the
     * indexes 0 to locationCount - 1 in the keys "latitude<i>", "longitude<i>" and
     * "location_value<i>".
     */
    public int locationCount;
    /**
     * Count used when "count_locations" has never been written, so a first run starts at index 0.
     */
    public static final int DEFAULT_VALUE = 0 ;
    public Context context;
    public View contentLayout;
    /**
     * Created once in onCreate and kept across repeated saveLocation calls, so the retry limit
     * counts failures over the whole screen, not per request.
     */
    public PollState retryState;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get activity info
        try {
            // Uses the manifest label of this activity as its title when one is set; a lookup
            // failure is only logged and the default title stays.
            PackageManager packageManager = getPackageManager();
            ActivityInfo activityInfo = packageManager.getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            int labelResId = activityInfo.labelRes;
            if (labelResId != 0) {
                setTitle(labelResId);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        setContentView(R.layout.activity_location);
        FusedLocationProviderClient locationClient = LocationServices.getFusedLocationProviderClient(this);
        longitudeText = findViewById(R.id.longitude_value);
        latitudeText = findViewById(R.id.latitude_value);
        locationText = findViewById(R.id.location_value);
        geocoder = new Geocoder(this, Locale.getDefault());
        preferences = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        editor = preferences.edit();
        dynamicUrl = preferences.getString("dynamic_url", "");
        String dynamicHostHeader = preferences.getString("dynamic_hostname", "");
        contentLayout = findViewById(R.id.constraintLayout5);
        locationCount = preferences.getInt("count_locations", DEFAULT_VALUE);
        deviceToken =preferences.getString("device_credential_token", "");
        apiClient = new ApiClient(getApplicationContext());
        retryState = new PollState();
        context = this;
        // Runs last because saveLocation reads the preferences, views, client and retry state
        // assigned above.
        saveLocation();

    }
    public void saveLocation() {
        boolean hasCoarseLocationPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean hasFineLocationPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // Both permissions are required, so a user who grants only approximate location is asked
        // again.
        boolean hasRequiredPermissions = hasCoarseLocationPermission && hasFineLocationPermission;
        if (hasRequiredPermissions) {
            LocationManager locationManager = (LocationManager) getSystemService(getApplicationContext().LOCATION_SERVICE);

            // Check that GPS or network location is enabled
            boolean isLocationEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                    locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (isLocationEnabled) {
                contentLayout.setVisibility(View.VISIBLE);
                String mail = preferences.getString("Person", "");
                locationTracker = new LocationTracker(LocationActivity.this);
                // Refreshes the tracker before the getters are read, so the values below come from
                // this call.
                locationTracker.updateLocation();
                double latitudeLocation = locationTracker.getLatitude();
                double longitudeLocation = locationTracker.getLongitude();

                // Double-to-string conversion, e.g. 41.0123456789 becomes "41.0123456789" (13
                // characters), which the trim below turns into "41.01234".
                latitude = latitudeLocation + "";
                longitude = longitudeLocation + "";


                // Both coordinates need enough digits before the last five are cut off
                if (longitude.length() >= 10 && latitude.length() >= 10) {

                    latitude = latitude.substring(0, latitude.length() - 5);
                    longitude = longitude.substring(0, longitude.length() - 5);
                    boolean isLocationFound = false;
                    // Linear scan of the stored pairs; a place counts as known only when both
                    // trimmed strings match exactly, so nearby points that differ after trimming
                    // are saved as new places.
                    for(int i = 0; i < locationCount; i++) {
                        String storedLatitude = preferences.getString("latitude" + i, "");
                        String storedLongitude = preferences .getString("longitude" + i, "");
                        if (latitude.equals(storedLatitude) && longitude.equals(storedLongitude)) {
                            isLocationFound = true;
                            break;
                        }
                    }
                    if (!isLocationFound) {
                        String loggedLocation = latitude + "," + longitude;

                        // A JSONException here is only logged and the request is still sent with
                        // whatever fields were added.
                        JSONObject requestBodyJson = new JSONObject();
                        try {
                            requestBodyJson.put("email", mail);
                            requestBodyJson.put("device_credential_token", deviceToken);
                            requestBodyJson.put("location", loggedLocation);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Non-cancellable so the user cannot act on the screen while the request
                        // runs; every callback path below dismisses it.
                        ProgressDialog progressDialog = new ProgressDialog(LocationActivity.this);
                        progressDialog.setMessage(this.getString(R.string.loading));
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        String url = dynamicUrl + "/register/api/save_location";
                        apiClient.sendRequest(url, requestBodyJson, new ApiCallback() {
                            @Override
                            public void onResponse(JSONObject response) throws JSONException {
                                String result = response.getString("result");
                                // Only the exact string "True" counts as success; any other value
                                // leaves the stored places and count untouched.
                                if (result.equals("True")) {

                                    // Writes into the next free index before the count is raised,
                                    // keeping the indexes contiguous.
                                    editor.putString("longitude"+locationCount,longitude);
                                    editor.putString("latitude"+locationCount,latitude);
                                    editor.apply();
                                    try {
                                        // Parses the trimmed strings back to doubles and asks for
                                        // one address; on IOException the addresses field keeps
                                        // whatever it held before.
                                        addresses = geocoder.getFromLocation(Double.parseDouble(latitude),Double.parseDouble(longitude),1);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    // Falls back to the "lat,lon" text, e.g. "41.01234,29.01234",
                                    // when no address is available.
                                    String address = addresses == null || addresses.isEmpty() ? loggedLocation : addresses.get(0).getAddressLine(0);
                                    locationText.setText(address);
                                    latitudeText.setText(latitude);
                                    longitudeText.setText(longitude);
                                    editor.putString("location_value"+locationCount,address);
                                    // The count is raised and saved only after the entry is
                                    // written, so a reader never sees a count that points past the
                                    // stored entries.
                                    locationCount++;
                                    editor.putInt("count_locations",locationCount);
                                    editor.apply();
                                    progressDialog.dismiss();

                                } else {
                                    progressDialog.dismiss();
                                    ToastHelper toastHelper = new ToastHelper();
                                    toastHelper.showToast(LocationActivity.this.getString(R.string.email_error), LocationActivity.this.context);
                                }
                            }

                            @Override
                            public void onError(VolleyError error) {
                                // Closes this request's dialog; saveLocation sends it once more
                                // (with its own dialog) for each of three failures in a row.
                                progressDialog.dismiss();
                                if (!retryState.active && retryState.retry()) {
                                    saveLocation();
                                }
                            }
                        });


                    }
                    else {
                        // The place is already stored, so nothing is sent and the user only sees a
                        // message.
                        AlertDialog dialog = new AlertDialog.Builder(this).create();
                        dialog.getWindow().setBackgroundDrawableResource(R.drawable.alerdialog_bg);
                        dialog.setMessage(LocationActivity.this.getString(R.string.same_lcoation));
                        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.email_ok), new NavigationDialogClickListener(LocationActivity.this, 1));
                        dialog.show();
                    }

                }
                else {
                    // Reached when either string is under 10 characters, e.g. a 0.0 reading gives
                    // "0.0"; nothing is sent or stored.
                    AlertDialog dialog = new AlertDialog.Builder(this).create();
                    dialog.getWindow().setBackgroundDrawableResource(R.drawable.alerdialog_bg);
                    dialog.setMessage("Location could not get correctly please try again.");
                    dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.email_ok), new ClickHandler(this, 6));
                    dialog.show();
                }
            }else{
                // With every provider off, the system location settings are opened on top of this
                // activity.
                ToastHelper toastHelper = new ToastHelper();
                toastHelper.showToast("Turn on location",LocationActivity.this.context);
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }

        }else{
            // Request code 1 is the one handled in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }
    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with the saved locale so every string resource on this screen
        // resolves in that language.
        super.attachBaseContext(LocaleUtils.getSavedLocaleContext(newBase));
    }
    /**
     * Goes back to the settings page and finishes this activity so it does not stay on the back
     * stack.
     */
    public void backButtonClicked(View v) {
        Intent intent = new Intent(this, SettingsPage.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Runs the default back handling first, then opens the settings page.
        super.onBackPressed();
        Intent intent = new Intent(this, SettingsPage.class);
        startActivity(intent);
        finish();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                    // Both permissions are now granted, so the whole check-and-save flow runs
                    // again from the start.
                    saveLocation();

                } else {
                    // On denial, cancellation or approximate location only, the settings page is
                    // opened again, as the back button does.
                    startActivity(new Intent(LocationActivity.this ,SettingsPage.class));
                    finish();

                }
            }
        }
    }
}
