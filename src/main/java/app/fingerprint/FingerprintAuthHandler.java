/*
 * Drives fingerprint authentication and acts on the result according to which screen created it.
 * On a FingerprintConfirm context, a success is sent to the server as a signed record:
 * readPrivateKeyFile loads the stored key text, loadPrivateKey parses it, signData signs the
 * result, timestamp, token and tenant, and buildPayload adds device details before ApiClient posts
 * it. reportFailure sends the same record with "fail". On a FingerPrintLogin context, a success
 * stores the login state and opens TenantsPage, and three or more failures request a
 * forgot-password mail. startAuthentication must run first to start listening, and one retryState
 * controls the resends of every request.
 */
package app.fingerprint;

import app.util.AppUtils;
import com.android.volley.VolleyError;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.provider.Settings;
import android.view.Display;
import android.view.WindowManager;

import app.events.store.ApiCallback;
import app.events.store.ApiClient;
import app.logging.ToastHelper;
import app.tenant.PollState;

import androidx.core.content.ContextCompat;

import com.example.ttsecurify.id.confirmation.FingerprintConfirm;
import com.example.ttsecurify.id.login.FingerPrintLogin;
import com.example.ttsecurify.id.login.ForgotPassword;
import com.example.ttsecurify.id.tenant.TenantsPage;
import com.ttsecurify.lock.R;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FingerprintAuthHandler extends FingerprintManager.AuthenticationCallback {
    /**
     * Counts failed matches for the life of this handler and is never reset here, so the threshold
     * in onAuthenticationFailed applies to the running total.
     */
    public int failureCount = 0;

    public final Context context;
    public final String tenantId;
    public final String sessionId;
    /**
     * The same PollState controls resends of the forgot-password, failure-report and
     * success-report requests.
     */
    public PollState retryState;

    public SharedPreferences prefs;
    /**
     * Replaced on every startAuthentication call, so it holds only the signal of the latest sensor
     * session.
     */
    public CancellationSignal cancelSignal;
    /**
     * Read once at construction. sendForgotPasswordEmail uses this copy, while reportFailure and
     * onAuthenticationSucceeded read the token from preferences again on each call.
     */
    public String deviceToken;

    public FingerprintAuthHandler(Context context, String sessionId, String tenantId) {
        this.context = context;
        this.sessionId = sessionId;
        this.tenantId = tenantId;
        prefs = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        prefs.edit();
        deviceToken = prefs.getString("device_credential_token", "");
        retryState = new PollState();
    }

    public final void sendForgotPasswordEmail() {
        // calling the ForgotPassword email api
        JSONObject postParams = new JSONObject();
        // The mail address falls back to the "Person" value when no "revoc_email" is stored, and
        // both default to an empty string.
        String org_email = prefs.getString("Person", "");
        String revoc_email = prefs.getString("revoc_email", org_email);
        String dynamic_url = prefs.getString("dynamic_url", "");

        String credentialToken = this.deviceToken;
        try {
            // Both fields go out as strings, and valueOf turns a null into the text "null" instead
            // of failing.
            postParams.put("device_credential_token", String.valueOf(credentialToken));
            postParams.put("email", String.valueOf(revoc_email));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient client = new ApiClient(context);
        client.sendRequest(dynamic_url + "/register/api/send_forget_password_mail", postParams,
                new ApiCallback() {
                    @Override
                    public void onResponse(JSONObject result) throws JSONException {
                        // Only the exact string "True" opens ForgotPassword. getString throws
                        // JSONException when the key is absent, so onResponse then leaves without
                        // navigating.
                        String strresult = result.getString("result");
                        if (strresult.equals("True")) {
                            // Records the origin in a static field of ForgotPassword before the
                            // activity is launched.
                            ForgotPassword.source = "FingerprintLogin";
                            Intent intent = new Intent(context, ForgotPassword.class);
                            context.startActivity(intent);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // retry the request on error
                        if (!retryState.active && retryState.retry()) {
                            sendForgotPasswordEmail();
                        }

                    }
                });
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {

    }

    @Override
    public void onAuthenticationFailed() {
        new ToastHelper().showToast(context.getString(R.string.authentication_failed), context);
        // Pre-increment makes the first failure 1. With the check below, failures 1 and 2 only
        // show the toast, while the 3rd, 4th and every later failure each request the mail again,
        // and only on the login screen.
        int failures = ++failureCount;
        if (context instanceof FingerPrintLogin && failures >= 3) {
            sendForgotPasswordEmail();
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        // The sensor's hint text goes on a second line under a fixed heading.
        new ToastHelper().showToast("Authentication help\n" + helpString, context);
    }

    /**
     * Signs the "fail" result the same way a success is signed and posts it to the session's
     * notification endpoint. On a response it shows the policy_false message and opens
     * TenantsPage.
     */
    public void reportFailure() {
        // Reports the failed authentication to the notification API, retrying on error
        try {
            // Preferences are read here instead of using the fields, so the latest stored token
            // and URL are used.
            SharedPreferences p = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
            String credential = p.getString("device_credential_token", "");
            String dynamic_url = p.getString("dynamic_url", "");
            String secure_url = dynamic_url + "/register/api/notificationGetBySessionid/" + sessionId;
            String privateKeyPEM = readPrivateKeyFile(context);
            PrivateKey privateKey = this.loadPrivateKey(privateKeyPEM);
            // Seconds with a millisecond fraction, formatted with Locale.US so the decimal
            // separator is always a dot. For example, 12345 ms becomes "12.345".
            Double time = (double) System.currentTimeMillis() / 1000;
            String timestamp = String.format(Locale.US, "%.3f", time);
            String strResult = "fail";
            // Fields are joined with no separator, for example "fail" + "12.345" + token + tenant.
            // The same string is signed and sent as the data field, so both must come from
            // identical values.
            String data_that_need_to_sign = strResult + timestamp + credential + tenantId;
            byte[] signature = signData(data_that_need_to_sign, privateKey);
            JSONObject payload = buildPayload(strResult, signature, timestamp, credential, tenantId, data_that_need_to_sign);

            new ApiClient(context).sendRequest(secure_url, payload,
                    new ApiCallback() {
                        @Override
                        public void onResponse(JSONObject result) {
                            ToastHelper toastHelper = new ToastHelper();
                            toastHelper.showToast(context.getString(R.string.policy_false), context);
                            Intent intent = new Intent(context, TenantsPage.class);
                            context.startActivity(intent);
                        }

                        @Override
                        public void onError(VolleyError error) {
                            // retry the request on error
                            if (!retryState.active && retryState.retry()) {
                                // A retry runs the whole method again, so the timestamp and
                                // signature are made fresh instead of reused.
                                reportFailure();
                            }

                        }
                    });
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The whole text is decoded as Base64 and parsed as an RSA PKCS#8 key, so it must be the bare
     * Base64 body. PEM header lines contain characters the java.util decoder rejects with
     * IllegalArgumentException.
     */
    public PrivateKey loadPrivateKey(String key64) throws NoSuchAlgorithmException,
            InvalidKeySpecException {
        Base64.Decoder b64 = Base64.getDecoder();
        byte[] clear = b64.decode(key64);
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(clear);
        KeyFactory fact = KeyFactory.getInstance("RSA");
        PrivateKey priv = fact.generatePrivate(keySpec);
        return priv;
    }

    /**
     * Reads the app-private file confirmation_private_key.txt and joins its lines with no
     * separator, which drops the line breaks the Base64 decoder would reject. A missing or
     * unreadable file is logged under the "login activity" tag, and the empty string is returned.
     */
    public final String readPrivateKeyFile(Context context) {
        String content = "";
        try {
            InputStream inputStream = context.openFileInput("confirmation_private_key.txt");

            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                content = stringBuilder.toString();
            }
        } catch (FileNotFoundException e) {
            AppUtils.logWithTag(new StringBuilder().append("File not found: "), e.toString(), "login activity");
        } catch (IOException e) {
            AppUtils.logWithTag(new StringBuilder().append("Can not read file: "), e.toString(), "login activity");
        }
        return content;
    }

    /**
     * Signs the string's bytes in the platform default charset with SHA-1 RSA, and buildPayload
     * Base64-encodes the result.
     */
    public byte[] signData(String data, PrivateKey privateKey)
            throws InvalidKeyException, NoSuchAlgorithmException,
            SignatureException {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(privateKey);
        signer.update(data.getBytes());
        return (signer.sign());
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // Only the confirmation screen reports to the server. A login context takes the branch
        // below, and any other context does nothing.
        if (context instanceof FingerprintConfirm) {
            try {
                SharedPreferences p = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
                String credential = p.getString("device_credential_token", "");
                String dynamic_url = p.getString("dynamic_url", "");

                String secure_url = dynamic_url + "/register/api/notificationGetBySessionid/" + sessionId;
                String privateKeyPEM = readPrivateKeyFile(this.context);
                PrivateKey privateKey = this.loadPrivateKey(privateKeyPEM);

                Double time = (double) System.currentTimeMillis() / 1000;
                String timestamp = String.format(Locale.US, "%.3f", time);
                String strResult = "success";
                // Same layout as in reportFailure, with "success" as the result prefix.
                String data_that_need_to_sign = strResult + timestamp + credential + tenantId;
                byte[] signature = signData(data_that_need_to_sign, privateKey);
                JSONObject payload = buildPayload(strResult, signature, timestamp, credential, tenantId, data_that_need_to_sign);

                new ApiClient(context).sendRequest(secure_url, payload,
                        new ApiCallback() {
                            @Override
                            public void onResponse(JSONObject result) {
                                ToastHelper toastHelper = new ToastHelper();
                                toastHelper.showToast("Success!", context);
                                Intent intent = new Intent(context, TenantsPage.class);
                                context.startActivity(intent);
                            }

                            @Override
                            public void onError(VolleyError error) {
                                // retry the request on error
                                if (!retryState.active && retryState.retry()) {
                                    // Calls this method again with the original result, which
                                    // repeats the context check and signs again with a new
                                    // timestamp.
                                    onAuthenticationSucceeded(result);
                                }
                            }
                        });
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (context instanceof FingerPrintLogin) {
            // Stores a successful login and the current time in milliseconds before navigating.
            SharedPreferences loginPrefs = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = loginPrefs.edit();
            editor.putBoolean("login_status", true);
            editor.putLong("time_millis", System.currentTimeMillis());
            // apply writes to disk asynchronously, so the navigation below does not wait for the
            // write.
            editor.apply();

            // A tenant id left in the static pushTenantId field makes TenantsPage open with the
            // push extras; otherwise it opens with no extras.
            if (FingerPrintLogin.pushTenantId != null) {
                Intent intent = new Intent(context, TenantsPage.class);
                intent.putExtra("pushnotification", "yes");
                intent.putExtra("tenantid_push", FingerPrintLogin.pushTenantId);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, TenantsPage.class);
                context.startActivity(intent);
            }
        }

    }

    /**
     * Every value is stored as a string. android_version carries the API level, such as "33", not
     * the release name, and sign is the Base64 text of the signature bytes.
     */
    public final JSONObject buildPayload(String result, byte[] sign, String time_stamp, String device_token, String tenantid, String data) {
        JSONObject parameters = new JSONObject();
        String android_version = Build.VERSION.RELEASE;
        String android_version_api = "" + Build.VERSION.SDK_INT;
        String enStr = Base64.getEncoder().encodeToString(sign);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // Width and height are read from the default display, in pixels.
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        try {
            parameters.put("result", String.valueOf(result));
            parameters.put("time", String.valueOf(time_stamp));
            parameters.put("device_token", String.valueOf(device_token));
            parameters.put("android_version", android_version_api);
            parameters.put("device_id", String.valueOf(androidId));
            parameters.put("screen_width", String.valueOf(width));
            parameters.put("screen_height", String.valueOf(height));
            parameters.put("device_type_name", "nativeapp");
            parameters.put("platform", "android");
            parameters.put("data", String.valueOf(data));
            parameters.put("tenantid", String.valueOf(tenantid));
            parameters.put("sign", enStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return parameters;
    }

    /**
     * Creates a new CancellationSignal so the session can be cancelled later. Without the
     * USE_FINGERPRINT permission it returns before authenticate, so this call starts no session
     * and triggers no callback.
     */
    public void startAuthentication(FingerprintManager fingerprintManager, FingerprintManager.CryptoObject cryptoObject) {
        this.cancelSignal = new CancellationSignal();
        if (ContextCompat.checkSelfPermission(this.context, "android.permission.USE_FINGERPRINT") != PackageManager.PERMISSION_GRANTED)
            return;
        // Registers this handler as the callback, with flags 0 and no Handler.
        fingerprintManager.authenticate(cryptoObject, this.cancelSignal, 0, this, null);
    }
}
