/*
 * Handles the response to the registration request sent from e-mail verification. On a "success"
 * result it writes a white-box-encrypted, Base64-encoded secret file for each entry in
 * other_tenant_infos and one for the top-level secret_key. It then writes the device and user
 * details to the "PREFS" preferences, opens TenantsPage, cancels the verification's countdown and
 * finishes it. Any other result, or any failure reading the JSON, escapes onResponse as an
 * unchecked throw. On a network error it re-posts the identical request through
 * EmailVerification.postRegistration when the retry state allows.
 */
package app.register.callbacks;

import com.android.volley.VolleyError;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import app.events.store.ApiCallback;
import app.events.store.ApiClient;
import app.security.SecretConverter;
import app.notification.MiscUtils;

import com.example.ttsecurify.id.register.EmailVerification;
import com.example.ttsecurify.id.tenant.TenantsPage;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

public class TenantSaveCallback implements ApiCallback {

    /**
     * Rethrows any Throwable without declaring it, including checked exceptions such as
     * JSONException. The type parameter is erased, so the cast does nothing at runtime and the
     * original exception propagates.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            if (response.getString("result").equals("success")) {

                final String secretKeyName = "secret_key";
                final String secretKey = response.getString(secretKeyName);
                JSONArray tenantInfos = response.getJSONArray("other_tenant_infos");
                for (int i = 0; i < tenantInfos.length(); i++) {
                    JSONObject tenantInfo = tenantInfos.getJSONObject(i);
                    String userId = tenantInfo.getString("userid");
                    String tenantId;
                    // A missing tenantid yields an empty tenant part in the file name, while a
                    // missing userid or secret_key throws JSONException.
                    if (tenantInfo.has("tenantid"))
                        tenantId = tenantInfo.getString("tenantid");
                    else
                        tenantId = "";
                    String tenantSecret = tenantInfo.getString(secretKeyName);
                    // Each tenant secret passes through SecretConverter before encryption, while
                    // the top-level secret_key is encrypted as received.
                    String convertedSecret = new SecretConverter().convert(tenantSecret);
                    EmailVerification verification = this.verification;
                    String otpFileName = MiscUtils.concatThree(userId, tenantId, "Otp.txt");
                    try {
                        // MODE_PRIVATE replaces any existing file with the same name, so an
                        // earlier secret stored under this name is overwritten.
                        OutputStreamWriter writer = new OutputStreamWriter(verification.openFileOutput(otpFileName, Context.MODE_PRIVATE));
                        byte[] encrypted = verification.encryptWithWhiteBox(convertedSecret);
                        writer.write(Base64.getEncoder().encodeToString(encrypted));
                        writer.close();
                    } catch (IOException e) {
                        Log.e("Exception", "File write failed: " + e.toString());
                    }
                    // Example: userId "u1" sets key "u1is_whitebox"; the flag is set even when the
                    // file write above failed.
                    this.verification.prefsEditor.putBoolean(userId + "is_whitebox", true);
                    this.verification.prefsEditor.apply();
                }
                try {
                    OutputStreamWriter writer = new OutputStreamWriter(verification.openFileOutput("tkp_key.txt", Context.MODE_PRIVATE));
                    byte[] encrypted = verification.encryptWithWhiteBox(secretKey);
                    writer.write(Base64.getEncoder().encodeToString(encrypted));
                    writer.close();
                } catch (IOException e) {
                    Log.e("Exception", "File write failed: " + e.toString());
                }

                SharedPreferences.Editor editor = verification.getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit();
                editor.putString("device_credential_token", this.deviceCredentialToken);
                editor.putString("otp_type", "totp");
                // The code value is stored under the phoneNumber key.
                editor.putString("phoneNumber", this.code);
                editor.putString("firebase_token", this.firebaseToken);
                editor.putString("Person", this.person);
                editor.putString("name", this.name);
                editor.putString("surname", this.surname);
                editor.apply();

                Intent tenantsPageLaunch = new Intent(verification, TenantsPage.class);
                tenantsPageLaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // TenantsPage is started before the timer is cancelled and the activity finished,
                // so the new task is launched while the verification activity is still alive.
                verification.startActivity(tenantsPageLaunch);
                verification.countDownTimer.cancel();
                verification.finish();
            } else {
                // Any result other than "success" ends up here, and the catch rethrows it, so
                // nothing is stored and no page opens.
                throw new NullPointerException();
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    @Override
    public void onError(VolleyError error){
        // Re-posts only when retryState.active is false and retry() returns true, and prints the
        // attempt count first.
        if(verification.retryState.active == false && verification.retryState.retry()) {
            System.out.print(" Jordan FOR  Request Register  description.requestCounter :" + verification.retryState.attempts + "\n");
            EmailVerification.postRegistration(verification, apiClient,requestBody,deviceCredentialToken,code,firebaseToken, person,name, surname,errorText);
        }
    }


    /**
     * These request inputs are kept so onError can resend the same registration and onResponse can
     * store the user details.
     */
    public final EmailVerification verification;
    public final String deviceCredentialToken;
    public final String code;
    public final String firebaseToken;
    public final String person;
    public final  String name;
    public final String surname;
    public final String errorText;
    public final ApiClient apiClient;
    public final JSONObject requestBody;

    public TenantSaveCallback(EmailVerification verification, String deviceCredentialToken, String code, String firebaseToken, String person, String name,String surname, String errorText, ApiClient apiClient, JSONObject requestBody) {
        this.verification = verification;
        this.deviceCredentialToken = deviceCredentialToken;
        this.code = code;
        this.firebaseToken = firebaseToken;
        this.person = person;
        this.name=name;
        this.surname = surname;
        this.errorText = errorText;
        this.apiClient = apiClient;
        this.requestBody = requestBody;
    }

}
