/*
 * Shows the result of a behavioural check and reports it to the server as a signed result.
 * onCreate reads the server URL and device token from the "PREFS" preferences and the tenant id
 * and message from the intent, then sets the icon and text. It then calls sendResult with
 * "success" or "fail". sendResult signs the result with the device's RSA key and first asks the
 * server for the public IP. Only inside that reply does it build and post the result JSON, so the
 * post always waits for the IP. The static sessionId must be set before this activity starts,
 * because it forms the target URL.
 */
package com.example.ttsecurify.id.confirmation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.example.ttsecurify.id.services.ActionReceiver;
import com.example.ttsecurify.id.tenant.TenantsPage;
import com.ttsecurify.lock.R;

import app.events.store.ApiCallback;
import app.events.store.ApiClient;
import app.ui.LocaleUtils;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of the behavioural check from BhvConfirm: "success" sends the signed success for the
 * request, anything else ("false", "hata") the signed fail, the way ActionReceiver does.
 */
public class BhvResults extends AppCompatActivity {

    // written by BhvConfirm
    public static long sessionId;

    /**
     * All four fields are filled in onCreate before sendResult reads them. The two preference
     * values fall back to empty strings when nothing is stored.
     */
    public SharedPreferences prefs;
    public String dynamicUrl;
    public String deviceCredentialToken;
    public String tenantId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_bhv_results);

        // "PREFS" is the same private preference file that the other screens use for the server
        // address and the device token.
        prefs = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        dynamicUrl = prefs.getString("dynamic_url", "");
        deviceCredentialToken = prefs.getString("device_credential_token", "");
        tenantId = getIntent().getStringExtra("tenantid");
        String message = getIntent().getStringExtra("message");

        ImageView resultIcon = findViewById(R.id.result_icon);
        TextView resultText = findViewById(R.id.result_text);

        // Only the exact string "success" counts as confirmed. Every other message takes the else
        // branch and reports "fail".
        if (message.equals("success")) {
            resultIcon.setImageResource(R.drawable.ic_launcher_tick);
            resultText.setText(getString(R.string.fcm_confirmed));
            sendResult("success", new EmptyResultsCallback(this));
        } else {
            resultIcon.setImageResource(R.drawable.ic_launcher_block);
            // "false" is shown as a refusal. Any other value, such as "hata", is shown as an
            // error, but both report the same "fail" result.
            if (message.equals("false")) {
                resultText.setText(getString(R.string.fcm_confirmed_refused));
            } else {
                resultText.setText(getString(R.string.fcm_error));
            }
            sendResult("fail", new EmptyResultsCallbackAlt(this));
        }
    }

    /**
     * Signs result + time + device token + tenant id with the registration key, asks public_ip,
     * then posts ActionReceiver's result JSON to notificationGetBySessionid.
     */
    public void sendResult(String result, ApiCallback callback) {
        ActionReceiver receiver = new ActionReceiver();
        ApiClient apiClient = new ApiClient(this);
        try {
            PrivateKey privateKey = receiver.loadPrivateKey(receiver.readPrivateKeyFile(this));

            // The time is seconds since the epoch with three decimals, formatted with Locale.US so
            // the separator is always a dot; for example, 12345 ms gives "12.345".
            String time = String.format(Locale.US, "%.3f", System.currentTimeMillis() / 1000.0);
            // The signed text is a plain concatenation with no separators, for example "success" +
            // "12.345" + token + tenant id. The same time and data strings go into the JSON, so
            // the server can rebuild exactly what was signed.
            String data = result + time + deviceCredentialToken + tenantId;
            // SHA1withRSA is applied to data.getBytes(), which encodes with the platform default
            // charset.
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(privateKey);
            signature.update(data.getBytes());
            byte[] dataSignature = signature.sign();

            // sessionId is the static field, appended as a decimal number.
            String sessionUrl = dynamicUrl + "/register/api/notificationGetBySessionid/" + sessionId;
            String publicIpUrl = dynamicUrl + "/register/api/public_ip";

            // A GET with no body. The result post is sent only from this success listener, so when
            // the IP lookup fails, only a log line is written.
            JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.GET, publicIpUrl, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                String ip = response.getString("ip");
                                JSONObject jsonToSend = ActionReceiver.buildResultJson(receiver, BhvResults.this, result, dataSignature, time, deviceCredentialToken, tenantId, data, ip);
                                // The prepared signature, time and data are reused unchanged, so
                                // the signed time matches the one that is sent even if the IP
                                // reply is slow.
                                apiClient.sendRequest(sessionUrl, jsonToSend, callback);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The tag is the error's text and the message names the endpoint.
                            Log.e(String.valueOf(error), "/register/api/public_ip , BhvResults.java");
                        }
                    }
            );
            // The GET goes straight onto ApiClient's request queue; sendRequest is used only for
            // the later result post.
            apiClient.requestQueue.add(request);
        } catch (GeneralSecurityException e) {
            // Error while loading the private key or signing
            e.printStackTrace();
        }
    }

    public void backButtonClicked(View v) {
        Intent i = new Intent(this, TenantsPage.class);
        startActivity(i);
        finish();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() runs first, then TenantsPage is started explicitly, so back always
        // lands on the tenant list.
        super.onBackPressed();
        Intent intent = new Intent(this, TenantsPage.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the base context with the saved locale makes getString return the language the
        // user chose.
        Context context = LocaleUtils.getSavedLocaleContext(newBase);
        super.attachBaseContext(context);
    }
}
