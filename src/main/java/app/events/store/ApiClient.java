/*
 * Sends JSON POST requests through a Volley queue whose TLS trust is built from a single CA
 * certificate and whose hostname check compares against a stored host name. The constructor reads
 * the base URL from preferences, loads the certificate, installs process-wide HttpsURLConnection
 * defaults and then builds the queue, so it must finish before any send call. The two builder
 * methods assemble request bodies from caller values plus device details read at call time.
 * sendRequest logs each success and hands errors to ErrorListener, while sendJsonRequest skips
 * logging and hands errors to EventStoreQuery.
 */
package app.events.store;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import app.logging.LocalLogger;
import app.logging.ScopedLogger;

import app.tenant.WhiteLabelManager;

import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import behaviour.FeatureVector;

import com.ttsecurify.lock.R;

import listeners.ErrorListener;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {
    /**
     * Fixed at construction from the dynamic_url preference, so a later change to that preference
     * needs a new ApiClient, unlike the host name, which is reread on every check.
     */
    public final String baseUrl;
    public final Context context;
    /**
     * Shared with DynamicHostnameVerifier, which reads dynamic_hostname from it during each TLS
     * handshake.
     */
    public SharedPreferences prefs;
    public final RequestQueue requestQueue;
    public LocalLogger localLogger;
    public ScopedLogger scopedLogger;
    public WhiteLabelManager whiteLabelManager;

    /**
     * Checked exceptions from certificate loading are logged and swallowed, so the object is still
     * built, with a queue that fails every request; unchecked exceptions are not caught and abort
     * construction.
     */
    public ApiClient(Context context) {
        this.context = context;

        prefs = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        baseUrl = prefs.getString("dynamic_url","");

        Log.e("VolleyRequest Ç ", "Çalıştı" + "  url :"+baseUrl +" hostname : "+prefs.getString("dynamic_hostname", ""));
        SSLSocketFactory sslSocketFactory = null;


        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream caInput ;

            // The bundled raw certificate is used only for this exact URL. Any other URL needs the
            // file "sslcert" in private storage; without it, FileNotFoundException is caught
            // below and every request fails.
            if(baseUrl.equals("https://srv.vendor.example")){
                caInput = context.getResources().openRawResource(R.raw.srv);
            }else{
                caInput = context.openFileInput("sslcert");
            }

            Certificate ca;

            try {

                // A file that does not parse as an X.509 certificate raises CertificateException,
                // handled below.
                ca = cf.generateCertificate(caInput);
                Log.e("CERT VolleyRequest getSocketFactory() içindeyim", "ca=" + ((X509Certificate) ca).getSubjectDN());
            } finally {

                // Closed in finally so the stream is released even when parsing fails.
                caInput.close();
            }


            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // load(null, null) creates an empty keystore, so the only trusted entry is the
            // certificate added next; server chains that do not end at it fail the handshake.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            // Set up the HostnameVerifier to use the dynamic hostname verifier
            HttpsURLConnection.setDefaultHostnameVerifier(new DynamicHostnameVerifier(this));


            SSLContext sslContext = SSLContext.getInstance("TLS");

            // A null key manager means no client certificate is offered, and a null SecureRandom
            // takes the default source.
            sslContext.init(null, tmf.getTrustManagers(), null);
            // Process-wide default: every HttpsURLConnection opened later in the app, not only
            // this queue, uses this trust.
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            // Any exception caught below skips this line, and the queue then fails every request.
            sslSocketFactory = sslContext.getSocketFactory();
            Log.e("CipherUsed VolleyRequest Icerisinde Çalışan getSocketFactory() aadw","SONUCCC:"+sslSocketFactory);

        } catch (CertificateException e) {
            Log.e("CipherUsed VolleyRequest Icerisinde Çalışan getSocketFactory() aadw","SONUCCC catch1  e:"+e);
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            Log.e("CipherUsed VolleyRequest Icerisinde Çalışan getSocketFactory() aadw","SONUCCC catch2  e:"+e);
            e.printStackTrace();
        } catch (KeyStoreException e) {
            Log.e("CipherUsed VolleyRequest Icerisinde Çalışan getSocketFactory() aadw","SONUCCC catch3  e:"+e);
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            Log.e("CipherUsed VolleyRequest Icerisinde Çalışan getSocketFactory() aadw","SONUCCC catch4  e:"+e);
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("CipherUsed VolleyRequest Icerisinde Çalışan getSocketFactory() aadw","SONUCCC catch5  e:"+e);
            e.printStackTrace();
        } catch (KeyManagementException e) {
            Log.e("CipherUsed VolleyRequest Icerisinde Çalışan getSocketFactory() aadw","SONUCCC catch6  e:"+e);
            e.printStackTrace();
        }

        // Must run after the TLS setup so that HurlStack receives the socket factory built above.
        // Without one (no certificate file, or one that does not parse) a connection would fall
        // back to the default trust, so each request fails instead.
        final SSLSocketFactory pinnedFactory = sslSocketFactory;
        HurlStack hurlStack = new HurlStack(null, sslSocketFactory) {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                if (pinnedFactory == null) {
                    throw new IOException("No trusted certificate for " + url);
                }
                return super.createConnection(url);
            }
        };
        // Volley.newRequestQueue starts the queue at once; responses are delivered on the main
        // thread.
        this.requestQueue = Volley.newRequestQueue(context, hurlStack);
        Log.e("VolleyRequest Ç requestQueue", String.valueOf(requestQueue));

        // The loggers are created after the queue but are only used in response callbacks, which
        // need requests sent through this object after the constructor returns.
        this.localLogger = new LocalLogger(context);
        this.scopedLogger = new ScopedLogger();
        this.whiteLabelManager = new WhiteLabelManager();
    }
    /**
     * Builds a body of identity fields plus device details, with one input item whose data holds
     * the feature vector values paired as KD/KU entries. Any null String argument becomes the text
     * "null" through String.valueOf. Screen size and device ID are read anew on each call.
     */
    public JSONObject buildPasswordPayload(String group, String formid, String tenantid, String person, String phone_number, String email, FeatureVector fv, String jwt_token, String apiKey) throws JSONException {
        // Current local time in Date.toString form; it is sent under browser_timeoffset, while
        // browser_time carries the zone names.
        String onlineTime = Calendar.getInstance().getTime().toString();
        TimeZone tz = TimeZone.getDefault();
        String browserTime = "TimeZone: " + tz.getDisplayName(false, TimeZone.SHORT) + " Timezon id: " + tz.getID();

        JSONObject json = new JSONObject();

        // Extract measurements from the FeatureVector
        double[] data = Arrays.copyOf(fv.values, fv.values.length);

        // Prepare the data_password map
        Map<String, Object> dataPassword = new LinkedHashMap<>();
        // keyNumber advances only after a KU entry, so each even/odd index pair shares one number.
        int keyNumber = 1;

        // Example: four values give KD1, KU1, KD2, KU2 in that order; five values end with a lone
        // KD3.
        for (int n = 0; n < data.length; n++) {
            if (n % 2 == 0) {
                dataPassword.put("KD" + keyNumber, fv.getValue(n));
            } else if (n % 2 != 0) {
                dataPassword.put("KU" + keyNumber, fv.getValue(n));
                keyNumber++;
            }

        }
        // Prepare the remaining values
        Map<String, Object> typemap = new HashMap<>();
        // typemap only stages these values; they are copied into inputItem below, where the
        // booleans become the strings "false".
        typemap.put("id", "password");
        typemap.put("value", email);
        typemap.put("data_password", dataPassword);
        typemap.put("deleteError", false);
        typemap.put("is_new_data", false);
        typemap.put("secret_hash", "");

        // Size of the default display in pixels, read at call time, so it follows the current
        // rotation.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        String android_version = android.os.Build.VERSION.RELEASE;
        String sdkVersion = "" + android.os.Build.VERSION.SDK_INT;
        // ANDROID_ID from secure settings; String.valueOf below turns a null into "null".
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        json.put("tenant", String.valueOf(tenantid));
        json.put("phone_number", String.valueOf(phone_number));
        json.put("apikey", String.valueOf(apiKey));
        json.put("group", String.valueOf(group));
        json.put("person", String.valueOf(person));
        json.put("formid", String.valueOf(formid));
        // Always the literal text "null" here, unlike buildRequestPayload, which takes the address
        // from its caller.
        json.put("ipaddress", "null");
        // The android_version key carries the SDK level number, for example "30", not the release
        // name.
        json.put("android_version", sdkVersion);
        json.put("device_id", String.valueOf(deviceId));
        json.put("screen_width", String.valueOf(width));
        json.put("browser_time", browserTime);
        json.put("browser_timeoffset", onlineTime);
        json.put("device_credential_token", String.valueOf(jwt_token));
        json.put("screen_height", String.valueOf(height));
        json.put("device_type_name", "nativeapp");
        json.put("platform", "android");
        // userid repeats the email argument, which is also the input item's value.
        json.put("userid", String.valueOf(email));

        JSONObject inputItem = new JSONObject();
        inputItem.put("id", String.valueOf(typemap.get("id")));
        inputItem.put("value", String.valueOf(typemap.get("value")));
        inputItem.put("deleteError", String.valueOf(typemap.get("deleteError")));
        inputItem.put("is_new_data", String.valueOf(typemap.get("is_new_data")));
        inputItem.put("secret_hash", String.valueOf(typemap.get("secret_hash")));
        // Unlike the string fields above, data stays a nested JSON object built from the ordered
        // dataPassword map.
        inputItem.put("data", new JSONObject(dataPassword));

        JSONArray input = new JSONArray();
        // input is an array with exactly one item.
        input.put(inputItem);
        json.put("input", input);

        return json;
    }
    /**
     * Builds a device and identity body like buildPasswordPayload but without feature data, taking
     * the IP and a separate userid from the caller and using the keys tenantid and email.
     */
    public JSONObject buildRequestPayload(String ip, String mail, String phone_number, String jwt_token, String tenantid, String userid) throws JSONException {
        JSONObject json = new JSONObject();

        // Additional system information
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        String android_version = Build.VERSION.RELEASE;
        String sdkVersion = "" + Build.VERSION.SDK_INT;
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);



        json.put("tenantid", String.valueOf(tenantid));
        json.put("phone_number", String.valueOf(phone_number));
        json.put("email", String.valueOf(mail));
        json.put("ipaddress", String.valueOf(ip));
        json.put("android_version", sdkVersion);
        json.put("device_id", String.valueOf(deviceId));
        json.put("screen_width", String.valueOf(width));
        json.put("device_credential_token", String.valueOf(jwt_token));
        json.put("screen_height", String.valueOf(height));
        json.put("device_type_name", "nativeapp");
        json.put("platform", "android");
        json.put("userid", String.valueOf(userid));
        return json;
    }
    /**
     * Queues a POST and returns at once; the result reaches callback later on the main thread.
     * jsonRequest must be non-null, since it is serialized for the log when a response arrives.
     */
    public void sendRequest(String url, JSONObject jsonRequest, ApiCallback callback) {

        if ((url.contains("check_totp"))) {
            Log.e("","");
        }
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST, url, jsonRequest,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // keeps the provider exception handler below reachable
                            if (false) {
                                throw (NoSuchProviderException) null;
                            }
                            // Android 11 (API 30) and later log through ScopedLogger with the
                            // context; older versions use LocalLogger.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                scopedLogger.appendLog("SUCCESS", url, jsonRequest.toString(), response.toString(), "Request Success", context);
                            } else {
                                localLogger.appendLog("SUCCESS", url, jsonRequest.toString(), response.toString(), "Request Success");
                            }
                            // Logging comes before the callback, so a response is recorded as
                            // SUCCESS even if the callback then throws.
                            callback.onResponse(response);
                            Log.e("TESTER 23 Response:  ","success :"+response + "\n Url:" + url);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("JSONException", "JSONException");
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                            Log.e("NoSuchAlgorithmException", "NoSuchAlgorithmException");
                        } catch (NoSuchProviderException e) {
                            e.printStackTrace();
                            Log.e("NoSuchProviderException", "NoSuchProviderException");
                        }
                    }
                },
                new ErrorListener(ApiClient.this, callback, url, jsonRequest));

        // The request runs on a Volley worker thread; failures, including the IOException raised
        // when no socket factory was built, go to ErrorListener.
        requestQueue.add(request);

    }

    /**
     * Same POST flow as sendRequest but with no success log, a callback that can only throw
     * JSONException, and errors handed to EventStoreQuery instead of ErrorListener.
     */
    public void sendJsonRequest(String url, JSONObject jsonRequest, JsonResponseCallback callback) {

        if ((url.contains("check_totp"))) {
            Log.e("","");
        }
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST, url, jsonRequest,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // keeps the exception handlers below reachable
                            if (false) {
                                throw (NoSuchAlgorithmException) null;
                            }
                            if (false) {
                                throw (NoSuchProviderException) null;
                            }
                            // A JSONException from the callback is caught and logged below;
                            // nothing else reports it.
                            callback.onResponse(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("JSONException", "JSONException");
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                            Log.e("NoSuchAlgorithmException", "NoSuchAlgorithmException");
                        } catch (NoSuchProviderException e) {
                            e.printStackTrace();
                            Log.e("NoSuchProviderException", "NoSuchProviderException");
                        }
                    }
                },
                new EventStoreQuery(this, url, jsonRequest));

        requestQueue.add(request);

    }


}
