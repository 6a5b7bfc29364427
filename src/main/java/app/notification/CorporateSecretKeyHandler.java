package app.notification;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;
import com.example.ttsecurify.id.tenant.TenantsPage;

import java.io.IOException;
import java.io.OutputStreamWriter;

import org.json.JSONException;
import org.json.JSONObject;

import app.events.store.ApiCallback;

/**
 * Stores the secret key that get_corporate_user_secret_key returns for one tenant user, as the
 * Base32 text of "userid + tenantid + Otp.txt" that TOTPPage reads without the white-box step.
 * Kind 0 comes from the tenant list, kind 1 from a tap (syncTenant, CorporateSecretCallback).
 */
public final class CorporateSecretKeyHandler implements ApiCallback {
    public final TenantsPage page;
    public final String userId;
    public final String tenantId;
    public final int kind;

    public CorporateSecretKeyHandler(TenantsPage page, String userId, String tenantId, int kind) {
        this.page = page;
        this.userId = userId;
        this.tenantId = tenantId;
        this.kind = kind;
    }

    @Override
    public void onResponse(JSONObject response) throws JSONException {
        // A reply without "secret_key" throws JSONException and nothing is stored.
        String secret = response.getString("secret_key");
        try {
            OutputStreamWriter writer = new OutputStreamWriter(page.openFileOutput(MiscUtils.concatThree(userId, tenantId, "Otp.txt"), Context.MODE_PRIVATE));
            writer.write(secret);
            writer.close();
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
        page.prefsEditor.putBoolean(userId + "is_whitebox", false);
        page.prefsEditor.apply();
    }

    @Override
    public void onError(VolleyError error) {
        Log.e("get_corporate_user_secret_key " + kind, String.valueOf(error));
    }
}
