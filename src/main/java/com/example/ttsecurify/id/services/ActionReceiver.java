/*
 * Handles the approve and deny buttons on a push notification by signing a result and posting it
 * to the server for the stored session. onReceive loads the server base URL, the device token and
 * the three factor flags from the PREFS store. It then routes approve through handleApprove and
 * deny through sendDenial. If any factor flag is set, approve opens StartActivity instead of
 * sending. Otherwise sendApproval and sendDenial read a Base64 PKCS#8 RSA key from app storage,
 * sign result, time, token and tenant id, fetch the public IP, and only after that post the JSON
 * from buildResultJson through ApiClient.
 */
package com.example.ttsecurify.id.services;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import com.example.ttsecurify.id.StartActivity;
import com.example.ttsecurify.id.tenant.TenantsPage;

import app.events.store.ApiClient;
import app.logging.LocalLogger;
import app.logging.ToastHelper;
import app.tenant.PollState;

import clock.TimeSync;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionReceiver extends BroadcastReceiver {

    /**
     * Set from the received context on each onReceive call; the network callbacks that run after
     * onReceive returns still use it through these methods.
     */
    public Context context;
    /**
     * Created with argument 3 on each broadcast; only sendApproval writes to it, storing the
     * current time of day.
     */
    public TimeSync timeSync;
    /**
     * Also written by FcmApproveResponseHandler through its receiver reference, so it must be set
     * before a send starts.
     */
    public LocalLogger eventLogger;
    /**
     * Guards the retry in both public-IP error listeners; a new instance per broadcast means no
     * retry state carries over from an earlier button press.
     */
    public PollState retryState;

    /**
     * Server base URL from PREFS; if the key is absent it is empty and every endpoint becomes a
     * bare path such as /register/api/public_ip.
     */
    public String dynamicUrl;
    /**
     * Part of the signed text and also sent as device_token in the result JSON; empty when not
     * stored.
     */
    public String deviceCredentialToken;
    /**
     * Each defaults to false; when any of these three is true, handleApprove hands approval to
     * StartActivity instead of sending it from here.
     */
    public boolean pwIsActive ;
    public boolean fpIsActive ;
    public boolean behaviouralIsActive;


    @Override
    public void onReceive(Context context, Intent intent) {

        //Retrieve the action from the Intent
        String action = intent.getStringExtra("action");

        // All fields are filled before the action dispatch because handleApprove, sendApproval and
        // sendDenial read them rather than taking them as parameters.
        timeSync = new TimeSync(3);
        eventLogger = new LocalLogger(context);
        retryState = new PollState();
        this.context = context;

        SharedPreferences prefs = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        dynamicUrl = prefs.getString("dynamic_url", "");
        deviceCredentialToken = prefs.getString("device_credential_token", "");

        pwIsActive = prefs.getBoolean("pw_is_active", false);

        fpIsActive = prefs.getBoolean("fp_is_active", false);

        behaviouralIsActive = prefs.getBoolean("behavioural_is_active", false);

        // The session id comes from PREFS, where MyFireBaseMessagingService stores it for each
        // incoming message, so the most recent push's session is used; tenant id and notification
        // id come from the intent extras.
        String sessionid =  prefs.getString("approveDenySessionid", "");
        String tenantid = intent.getStringExtra("tenantid");
        // The default 0 is also the first id MyFireBaseMessagingService issues from its counter.
        int notificationId = intent.getIntExtra("notificationId", 0); // Retrieve the notification ID


        // Only the exact strings approve and deny do anything; any other action string falls
        // through with no effect.
        if (action.equals("approve")) {
            int sdkVersion = android.os.Build.VERSION.SDK_INT;

            handleApprove(sessionid, tenantid,notificationId);

            // Close the notification panel
            if (sdkVersion >= android.os.Build.VERSION_CODES.S) {
                // Android 12 (API level 31) or higher
                    Log.e("Approve", "ClikkedNew");
            } else {
                // Below Android 12
                Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                // Below Android 12 this broadcast collapses the notification shade after the tap;
                // on 12 and above only a log line is written.
                context.sendBroadcast(it);
            }

        }
        else if (action.equals("deny")){

            // Deny always sends directly; unlike approve, it skips the factor check.
            sendDenial(this.context, sessionid, tenantid);

            NotificationManager manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Deleting the channel also removes any other notifications posted on it;
            // MyFireBaseMessagingService creates the channel again on the next push.
            manager.cancel(notificationId); // Cancel the notification with the specified ID
            manager.deleteNotificationChannel("Securify");

        }

    }

    /**
     * Writes the notificationFCM flag and opens TenantsPage right away, before either network
     * request completes, so the user leaves the notification whatever the server answers.
     */
    public final void sendApproval(Context context, String sessionId, String tenantid) {

        try {

            // Current time of day
            String currentTime = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
            // Formatting to HH:mm:ss and parsing back drops the date, so c1 holds that clock time
            // on 1 January 1970 in the default zone; with a UTC zone, 14:05:09 gives 50,709,000 ms
            // for timeSync.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()); // Setting to get only time
            Date d = null;
            try {
                d = sdf.parse(currentTime);
            } catch (ParseException e) {
                // The parsed text was just formatted with the same pattern; if it ever failed, the
                // outer catch would stop the whole approval.
                throw new RuntimeException(e);
            }
            Calendar c1 = Calendar.getInstance();
            c1.setTime(d);
            timeSync.setTime(c1.getTimeInMillis());

            // URL of the API endpoint
            String sessionUrl = dynamicUrl + "/register/api/notificationGetBySessionid/" + sessionId;

            final ApiClient apiClient = new ApiClient(context);

            // read the private key file
            String keyString = readPrivateKeyFile(context);

            // load the private key
            PrivateKey privateKey = loadPrivateKey(keyString);

            //time
            long timeInMillis = System.currentTimeMillis();
            // Seconds with three decimals, fixed to Locale.US so the separator is always a dot;
            // 5,250 ms becomes 5.250.
            double timeInSeconds = timeInMillis / 1000.0;
            String time = String.format(Locale.US, "%.3f", timeInSeconds);

            // The signed text is also sent as the data field; parts are joined without separators,
            // so result success, time 5.250, token T and tenant 7 give success5.250T7.
            final String data = "success" + time + deviceCredentialToken + tenantid;

            // sign the data with the private key
            String dataToSign = "success" + time + deviceCredentialToken + tenantid;
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(privateKey);
            // getBytes uses the platform default charset for the bytes that are signed.
            signature.update(dataToSign.getBytes());
            byte[] dataSignature = signature.sign();

            // A new Volley queue is created per call; the session POST is sent only from this
            // GET's success listener, because the public IP is part of the posted JSON.
            RequestQueue queue = Volley.newRequestQueue(context);
            String publicIpUrl = dynamicUrl + "/register/api/public_ip";

            JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.GET, publicIpUrl, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // A reply without an ip field throws JSONException, which is
                                // printed, and no POST is sent.
                                String ip = response.getString("ip");

                                // HTTP POST REQUEST DATA
                                final JSONObject jsonToSend = buildResultJson(ActionReceiver.this, context, "success", dataSignature, time, deviceCredentialToken, tenantid, data, ip);

                                eventLogger.appendLog("SUCCESS", publicIpUrl, "", response.toString(), "Response Success");

                                // The handler gets both URLs and the request body so it can log
                                // them with the reply.
                                apiClient.sendRequest(sessionUrl, jsonToSend, new FcmApproveResponseHandler(ActionReceiver.this, context, publicIpUrl, sessionUrl, jsonToSend));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Retry the request
                            if (!retryState.active && retryState.retry()) {
                                sendApproval(context, sessionId, tenantid);
                            }
                            new ToastHelper().showToast("Error occurred, please try again.", context);
                            eventLogger.appendLog("FAILED", publicIpUrl, "", error.toString(), "Response ERROR");
                        }
                    }
            );
            queue.add(request);

            // Set as soon as the GET is queued, whatever the outcome of either request.
            SharedPreferences.Editor editor = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit();
            editor.putBoolean("notificationFCM", true);
            editor.apply();

            Intent intent = new Intent(context, TenantsPage.class);
            // NEW_TASK is needed to start an activity from a receiver context; CLEAR_TASK replaces
            // the existing task with TenantsPage.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);

        } catch (Exception e) {
            // Error while loading the private key, signing or reading the file
            e.printStackTrace();
        }

    }

    /**
     * If pwIsActive, fpIsActive or behaviouralIsActive is set, it opens StartActivity and leaves
     * the notification posted; otherwise it sends the approval directly and removes the
     * notification and its channel.
     */
    public final void handleApprove(String sessionId, String tenantid, int notificationId) {

        if(pwIsActive || behaviouralIsActive || fpIsActive){
            Intent insIntent = new Intent(context, StartActivity.class);
            insIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(insIntent);
        }
        else{
            //Do the desired task in approve method
            sendApproval(context, sessionId, tenantid);

            // Remove the notification
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(notificationId); // Cancel the notification with the specified ID
            manager.deleteNotificationChannel("Securify");

        }

    }

    //deny
    public final void sendDenial(Context context, String sessionId, String tenantid) {
        // Does the same as sendApproval with result fail, but leaves timeSync and the
        // notificationFCM flag untouched and uses FcmDenyResponseHandler; a failed public-IP GET
        // is shown as a toast but not written to eventLogger.
        try {
            // URL of the API endpoint
            String sessionUrl = dynamicUrl + "/register/api/notificationGetBySessionid/" + sessionId;

            final ApiClient apiClient = new ApiClient(context);

            String keyString = readPrivateKeyFile(context);

            // Load the private key
            PrivateKey privateKey = loadPrivateKey(keyString);
            long timeInMillis = System.currentTimeMillis();
            double timeInSeconds = timeInMillis / 1000.0;
            String time = String.format(Locale.US, "%.3f", timeInSeconds);
            // With time 5.250, token T and tenant 7 the signed and sent text is fail5.250T7.
            final String data = "fail" + time + deviceCredentialToken + tenantid;
            // Sign the data
            String dataToSign = "fail" + time + deviceCredentialToken + tenantid;
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(privateKey);
            signature.update(dataToSign.getBytes());
            byte[] dataSignature = signature.sign();

            RequestQueue queue = Volley.newRequestQueue(context);
            String publicIpUrl = dynamicUrl + "/register/api/public_ip";

            JsonObjectRequest publicIpRequest = new JsonObjectRequest(
                    Request.Method.GET, publicIpUrl, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                String ip = response.getString("ip");

                                //HTTP POST REQUEST DATA
                                final JSONObject jsonToSend = buildResultJson(ActionReceiver.this, context, "fail", dataSignature, time, deviceCredentialToken, tenantid, data, ip);

                                apiClient.sendRequest(sessionUrl, jsonToSend, new FcmDenyResponseHandler(context));


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Retry the request
                            if (!retryState.active && retryState.retry()) {
                                // Reruns the whole denial, including a fresh signature and a
                                // second TenantsPage launch, when retryState allows it.
                                sendDenial(context, sessionId, tenantid);
                            }
                            new ToastHelper().showToast("Error occurred, please try again.", context);
                        }
                    }
            );
            queue.add(publicIpRequest);


            Intent intent = new Intent(context, TenantsPage.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);


        } catch (Exception e) {
            // Error while loading the private key, signing or reading the file
            e.printStackTrace();
        }
    }

    // Reads private key from the file
    public final String readPrivateKeyFile(Context context) {
        // Returns the empty string when the file is missing or unreadable; callers then pass that
        // on to loadPrivateKey.
        String keyString = "";

        try {
            // Open the file
            InputStream inputStream = context.openFileInput("confirmation_private_key.txt");

            // Check if the file exists
            if (inputStream != null) {
                // Create BufferedReader to read the file content
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                // Read the contents
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    // Lines are joined without newlines, so a Base64 key stored over several lines
                    // becomes one continuous string for the decoder.
                    stringBuilder.append(line);
                }

                // Close the InputStream
                inputStream.close();

                // Convert the StringBuilder to a String
                keyString = stringBuilder.toString();
            }
        } catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());

        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());

        }

        return keyString;
    }

    // Builds the private key from its Base64 string
    public final PrivateKey loadPrivateKey(String keyString) throws NoSuchAlgorithmException, InvalidKeySpecException {

        // Decode the private key from the string
        byte[] keyBytes = Base64.getDecoder().decode(keyString);
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        // The bytes must be a PKCS#8 DER encoding of an RSA private key, or generatePrivate throws
        // InvalidKeySpecException.
        PrivateKey privateKey = keyFactory.generatePrivate(keySpec);

        return privateKey;
    }



    /**
     * Builds the POST body from the given result, time, token, tenant id, IP and signed data, plus
     * device facts read here: SDK level, default display size in pixels and the ANDROID_ID. The
     * signature is Base64-encoded, and every value, numbers included, is put as a string.
     */
    public static JSONObject buildResultJson(ActionReceiver receiver, Context context, String result, byte[] dataSignature, String time, String deviceCredentialToken, String tenantid, String data, String ip) {
        JSONObject jsonObject = new JSONObject();

        int androidVersion = android.os.Build.VERSION.SDK_INT;
        String android_version_code = androidVersion + "";
        // Convert byte array to Base64 string
        String encodedSignature = Base64.getEncoder().encodeToString(dataSignature);

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        android.graphics.Point point = new android.graphics.Point();
        display.getSize(point);
        int width = point.x;
        int height = point.y;

        // Android ID of the device
        String device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        try {
            jsonObject.put("result", result);
            jsonObject.put("time", time);
            jsonObject.put("device_token", deviceCredentialToken);
            jsonObject.put("ipaddress", ip);
            jsonObject.put("android_version", android_version_code);
            jsonObject.put("device_id", device_id);
            jsonObject.put("screen_width", String.valueOf(width));
            jsonObject.put("screen_height", String.valueOf(height));
            jsonObject.put("device_type_name", "nativeapp");
            jsonObject.put("platform", "android");
            jsonObject.put("data", data);
            jsonObject.put("tenantid", tenantid);
            jsonObject.put("sign", encodedSignature);
        } catch (JSONException e) {
            // On a JSONException the partly filled object is still returned.
            e.printStackTrace();
        }

        return jsonObject;
    }

}
