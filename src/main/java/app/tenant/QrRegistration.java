/*
 * Signs a QR-login approval with an RSA key stored on the device and reports it to the server. It
 * also checks whether a scanned QR's expiry time is still ahead of the device clock.
 * requestNotification reads and decodes the key, signs "success" plus a time stamp, the token and
 * the tenant id, then asks the server's public_ip endpoint for the device's address.
 * PublicIpCallback receives that address, builds the body through buildRequestJson and posts it to
 * the session's notification URL, where QrResponseHandler shows the outcome and closes the
 * activity. sessionId must be set before requestNotification runs, and expiryTime before
 * isQrDateValid.
 */
package app.tenant;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import app.events.store.ApiClient;
import app.logging.ToastHelper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.example.ttsecurify.id.tenant.TenantsPage;
import com.ttsecurify.lock.R;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class QrRegistration {
    public String tenantId;
    public String baseUrl;
    public String userId;
    /**
     * Ends the notification URL built in requestNotification; the constructor does not set it, so
     * it must be assigned before that call.
     */
    public String sessionId;
    public String pendingCode;
    /**
     * Read by isQrDateValid in the pattern yyyy-MM-dd HH:mm:ss; text that does not parse counts as
     * an invalid date.
     */
    public String expiryTime;
    public List<TenantsPage.TenantEntry> tenants;
    public TenantsPage tenantsPage;
    public Context context;
    public Activity activity;
    public String token;

    /**
     * Keeps the activity so that date failures and server responses can close it later.
     */
    public QrRegistration(String tenantId, String userId, String baseUrl,String token, Context currentContext , Activity activity) {
        this.activity = activity;
        this.context = currentContext;
        this.tenantId = tenantId;
        this.baseUrl = baseUrl;
        this.token = token;
        this.tenantsPage = new TenantsPage();


    }

    // public_ip isteğinin cevabını alır ve imzalı onay isteğini gönderir
    public class PublicIpCallback implements Response.Listener<JSONObject> {
        final Context context;
        /**
         * Gives QrResponseHandler a path back to the enclosing instance's activity.
         */
        final QrRegistration outer = QrRegistration.this;
        private final ApiClient apiClient;
        private final String notificationUrl;
        /**
         * The same time text that went into the signed payload, so the server can rebuild the
         * signed string and check the signature.
         */
        private final String secondsInStr;
        private final String signedPayload;
        private final byte[] signature;

        PublicIpCallback(Context context, ApiClient apiClient, String notificationUrl, String secondsInStr, String signedPayload, byte[] signature) {
            this.context = context;
            this.apiClient = apiClient;
            this.notificationUrl = notificationUrl;
            this.secondsInStr = secondsInStr;
            this.signedPayload = signedPayload;
            this.signature = signature;
        }

        @Override
        public void onResponse(JSONObject response) {
            try {
                Log.e("publicIP basarılı", response.toString());
                // A response without "ip" throws here, and nothing is sent.
                final String publicIpStr = response.getString("ip");
                Log.e("Gönderilen token", token);
                Log.e("Gönderilen tenantID", "1");
                Log.e("Gönderilen data", signedPayload);
                Log.e("Gönderilen secs : ", secondsInStr);
                Log.e("Gönderilen signed : ", Arrays.toString(signature));
                // The signature was made before the address was known, so the ip field is not part
                // of the signed text.
                JSONObject requestBody = buildRequestJson(context, "success", signature, secondsInStr,token,"1",signedPayload,publicIpStr);
                apiClient.sendRequest(notificationUrl, requestBody, new QrResponseHandler(this));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    ///////////////////////////////////////////////////
    //Qr kodu için hazırladığımız json dizin methodu.
    ///////////////////////////////////////////////////
    public JSONObject buildRequestJson(Context context, String result, byte[] signature, String secondsInStr,String token,String tenantId,String payload,String publicIpStr) {
        JSONObject requestBody = new JSONObject();

        String androidRelease = Build.VERSION.RELEASE;
        String version = Build.VERSION.SDK_INT+"";
        // Base64 lets the raw signature bytes travel as JSON text.
        String signatureBase64 = Base64.getEncoder().encodeToString(signature);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        try {
            // String.valueOf turns a null argument into the text "null" rather than leaving the
            // field out.
            requestBody.put("result", String.valueOf(result));
            requestBody.put("time", String.valueOf(secondsInStr));
            requestBody.put("device_token", String.valueOf(token));
            requestBody.put("ipaddress", String.valueOf(publicIpStr));
            requestBody.put("android_version", version);
            requestBody.put("device_id", String.valueOf(androidId));
            requestBody.put("screen_width", String.valueOf(width));
            requestBody.put("screen_height", String.valueOf(height));
            requestBody.put("device_type_name", "nativeapp");
            requestBody.put("platform", "android");
            requestBody.put("data", String.valueOf(payload));
            requestBody.put("tenantid", String.valueOf(tenantId));
            requestBody.put("sign", signatureBase64);
        } catch(JSONException e) {
            e.printStackTrace();
            // On failure the caller gets an empty object rather than a half-filled one.
            requestBody = new JSONObject();
        }

        return requestBody;
    }

    ///////////////////////////////////////////////////
    //Qr bildiriminin onay verendeki dönüşüm dizin methodu.
    ///////////////////////////////////////////////////
    public void requestNotification(final Context context) {
        try {
            String notificationUrl = this.baseUrl + "/register/api/notificationGetBySessionid/" + this.sessionId;
            ApiClient apiClient = new ApiClient(context);
            // Lines of the key file are joined without separators, so the result is read as one
            // Base64 PKCS#8 string.
            String privateKeyString = this.readPrivateKey(context);

            byte[] decryptedKey = Base64.getDecoder().decode(privateKeyString);
            PKCS8EncodedKeySpec specKey = new PKCS8EncodedKeySpec(decryptedKey);

            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            final PrivateKey key = keyFactory.generatePrivate(specKey);
            // Seconds since the epoch with three decimals and a dot separator, whatever the device
            // locale; for example, 12345678 ms gives "12345.678".
            final String secondsInStr = String.format(Locale.US, "%.3f", System.currentTimeMillis() / 1000.0);
            // Plain concatenation without separators; the server must build the same string, with
            // the same time text, to verify the signature.
            final String signedPayload = "success" + secondsInStr + this.token + this.tenantId;

            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initSign(key);
            sig.update(signedPayload.getBytes());
            final byte[] signature = sig.sign();

            // A new Volley queue is created for each call.
            RequestQueue queue = Volley.newRequestQueue(context);
            String publicIpUrl = this.baseUrl + "/register/api/public_ip";
            Log.e("Alınan Response QR", "token:"+token+ "--"+tenantId);
            JsonObjectRequest publicIpRequest;
            publicIpRequest = new JsonObjectRequest(Request.Method.GET, publicIpUrl, null,
                    new PublicIpCallback(context, apiClient, notificationUrl, secondsInStr, signedPayload, signature),
                    error -> {
                // On failure only a log line is written; nothing is posted and the activity stays
                // open.
                Log.e("Alınan Response QR","public_ip Isteği Hata oluştu:" + error);

            });
            queue.add(publicIpRequest);
        }catch (Exception e){
            // Errors in reading, decoding or signing the key end here, so no request is sent.
            e.printStackTrace();
        }
    }

    ///////////////////////////////////////////
    //Bu dizin methodumuz qr kod için girdiğimiz gelen veri sonrası tarihin geçerli olup olmadığını test eder.
    ///////////////////////////////////////////
    public Boolean isQrDateValid()  {
        try {
            // Formatting the current time and then parsing it back drops the milliseconds, so both
            // dates compare at whole-second precision.
            String currentDateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date currentDate = dateFormat.parse(currentDateStr);
            System.out.print("Valid_Time_Local : " + currentDateStr + "\n");
            Calendar currentCalendar = Calendar.getInstance();
            currentCalendar.setTime(currentDate);

            long time = currentDate.getTime();
            System.out.print("Valid_Time_Local : " + time + "\n");




            System.out.print("Valid_Time_Read : " + expiryTime + "\n");
            // A ParseException from this call reaches the catch below, which shows the
            // invalid-date toast and closes the activity.
            Date confirmDate = dateFormat.parse(expiryTime);
            Calendar confirmCalendar = Calendar.getInstance();
            confirmCalendar.setTime(confirmDate);
            long time_confirm = confirmDate.getTime();
            System.out.print("Valid_Time_Read : " + time_confirm + "\n");

            Log.e("ALEX TARIHI 2:", String.valueOf(currentCalendar.get(Calendar.YEAR)));

            // The year, month and day are subtracted field by field, not as one combined duration.
            int year = confirmCalendar.get(Calendar.YEAR) - currentCalendar.get(Calendar.YEAR);
            int month = confirmCalendar.get(Calendar.MONTH) - currentCalendar.get(Calendar.MONTH);
            int day = confirmCalendar.get(Calendar.DAY_OF_MONTH) - currentCalendar.get(Calendar.DAY_OF_MONTH);
            // Both times are whole seconds, so the division is exact: an expiry 90 seconds ahead
            // gives 90.
            int sec = (int) ((time_confirm - time)/1000);

            System.out.print("QR Date Control : " + year + "\n");
            System.out.print("SANIYE KONTROLÜ= " + sec+ "\n");

            // A later year passes at once, without looking at month, day or seconds.
            if (year > 0){
                return true;
            }else if (year == 0){
                // In the same year, the month difference must be zero or more.
                if (month > 0||month == 0){
                    Log.e("Ay kontrolü" , ",if e girdi");
                    // Passes when the month is later or the day difference is zero or more.
                    if (month > 0 || day > 0 || day == 0) {
                        Log.e("GÜn kontrolü", ",if e girdi");
                        // Within the same year the seconds difference decides: an expiry 30
                        // seconds after now gives 30 and true, and 30 seconds before gives -30 and
                        // false.
                        if (sec > 0) {
                            Log.e("Sanite kontrolü", ",if e girdi");
                            System.out.print("successful= " + sec + "\n");
                            return true;
                        }else {
                            // Each rejection shows the same invalid-date toast and finishes the
                            // activity before returning false.
                            new ToastHelper().showToast(context.getResources().getString(R.string.qr_Date_Invalid), context);
                            activity.finish();
                            return false;
                        }
                    }else {
                        Log.e("GÜn kontrolü", ",else e girdi");
                        new ToastHelper().showToast(context.getResources().getString(R.string.qr_Date_Invalid), context);
                        activity.finish();
                        return false;
                    }
                }else {
                    Log.e("Ay kontrolü" , ",else e girdi");
                    new ToastHelper().showToast(context.getResources().getString(R.string.qr_Date_Invalid), context);
                    activity.finish();
                    return false;
                }

            }else {
                new ToastHelper().showToast(context.getResources().getString(R.string.qr_Date_Invalid), context);
                activity.finish();
                return false;
            }
        } catch (ParseException e) {
            new ToastHelper().showToast(context.getResources().getString(R.string.qr_Date_Invalid), context);
            activity.finish();
            return false;
        }


    }

    //////////////////////////////////////////////
    //Bu dizin methodu özel anahtar değerini dosyadan okur.
    //////////////////////////////////////////////
    public String readPrivateKey(Context context){
        // Stays empty when the file is missing or cannot be read.
        String ret = "";
        final String fileName = "confirmation_private_key.txt";
        String logTag = "login activity";

        try {
            // Opens the file from the app's private storage.
            InputStream inputStream = context.openFileInput(fileName);

            if ( inputStream != null ) {
                InputStreamReader isr = new InputStreamReader(inputStream);
                BufferedReader reader = new BufferedReader(isr);
                StringBuilder buffer = new StringBuilder();
                String receiveStr = "";
                // readLine strips line breaks, which is what lets a wrapped key file become one
                // Base64 string.
                while ( (receiveStr = reader.readLine()) != null ) {
                    buffer.append(receiveStr);
                }

                inputStream.close();
                ret = buffer.toString();
            }
        }
        catch (FileNotFoundException e) {
            Log.e(logTag, "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e(logTag, "Can not read file: " + e.toString());
        }

        return ret;
    }
}
