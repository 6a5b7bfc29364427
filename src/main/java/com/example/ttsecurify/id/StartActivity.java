package com.example.ttsecurify.id;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import app.handlers.LoggingHostnameVerifier;
import app.network.NetworkTask;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Tasks;
import com.ttsecurify.lock.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher. StartupTask checks the licence and opens the first screen; a licensed start then
 * checks the servers, and with a trusted location active the saved places are matched.
 */
public class StartActivity extends AppCompatActivity {
    // Read by the listeners only to load this class.
    public static int INITIAL_STATE = 0;

    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    public String dynamicUrl;
    public int savedLocationCount;
    public Geocoder geocoder;
    public List<Address> addresses;
    public String savedLatitude, savedLongitude;
    public FusedLocationProviderClient locationClient;

    // Gets the update that app.handlers.LocationCallback asks for when no last location is known,
    // and matches it the same way.
    public LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            new app.handlers.LocationCallback(StartActivity.this).onComplete(Tasks.forResult(locationResult.getLastLocation()));
        }
    };

    public StartActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        prefs = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        editor = prefs.edit();
        dynamicUrl = prefs.getString("dynamic_url", "");
        geocoder = new Geocoder(this, Locale.getDefault());

        // Sets locationClient and savedLocationCount before it opens the next screen.
        new StartupTask(this).run();

        // At a saved place the tenants page opens without a login.
        if (prefs.getBoolean("location_is_active", false)) {
            locationClient.getLastLocation().addOnCompleteListener(new app.handlers.LocationCallback(this));
        }
    }

    /**
     * The first time, asks the server for its two servers (s1/s2 with certificates c1/c2 and
     * hostnames h1/h2) and stores them; afterwards checks the current server, and NetworkTask
     * switches to the second one when it cannot be reached.
     */
    public void checkServers() {
        NetworkTask task = new NetworkTask(this, this);
        if (!prefs.getString("versionServers", "").isEmpty()) {
            task.mode = 2;
            task.execute(new String[]{dynamicUrl + "/register/api/version_check"});
            return;
        }
        try {
            JSONObject servers = new JSONObject((String) task.execute(new String[]{dynamicUrl + "/register/api/initial_version_check"}).get());
            for (String key : new String[]{"s1", "c1", "h1", "s2", "c2", "h2"}) {
                editor.putString(key, servers.getString(key));
            }
            editor.putString("versionServers", servers.getString("version")).apply();
        } catch (Exception e) {
            // No reply (null), the error marker or a reply without the servers: nothing is stored.
            Log.e("StartActivity", "initial_version_check: " + e);
        }
    }

    /**
     * Points dynamic_url, dynamic_hostname and the certificate file "sslcert" at the given server.
     */
    public void changeServer(String server, String serverName, String hostname, String certificate, StartActivity activity) {
        Log.e("StartActivity", "changeServer: " + serverName);
        SharedPreferences.Editor serverEditor = activity.getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit();
        serverEditor.putString("dynamic_url", "https://" + server).commit();
        serverEditor.putString("dynamic_hostname", hostname).commit();
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(activity.openFileOutput("sslcert", Context.MODE_PRIVATE));
            outputStreamWriter.write(certificate);
            outputStreamWriter.close();
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    /**
     * Asks the server whether the licence of the stored user is valid. Any other answer, and no
     * answer, give false.
     */
    public class LicenseCheckTask extends AsyncTask {
        @Override
        public Object doInBackground(Object[] objects) {
            try {
                JSONObject body = new JSONObject();
                body.put("email", prefs.getString("Person", ""));
                body.put("device_credential_token", prefs.getString("device_credential_token", ""));
                HttpsURLConnection conn = (HttpsURLConnection) new URL(dynamicUrl + "/register/api/check_license").openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setDoOutput(true);
                // Trusts only the certificate in "sslcert", and only the stored hostname.
                conn.setSSLSocketFactory(new NetworkTask(StartActivity.this, StartActivity.this).createSocketFactory());
                conn.setHostnameVerifier(new LoggingHostnameVerifier(StartActivity.this, prefs.getString("dynamic_hostname", "")));
                OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                writer.write(body.toString());
                writer.close();
                if (conn.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                    return false;
                }
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = in.readLine()) != null) {
                    response.append(line);
                }
                in.close();
                return new JSONObject(response.toString()).optString("license").equals("valid");
            } catch (IOException | JSONException | RuntimeException e) {
                Log.e("StartActivity", "check_license: " + e);
                return false;
            }
        }

        @Override
        public void onPostExecute(Object licensed) {
            if ((Boolean) licensed) {
                checkServers();
            }
        }
    }
}
