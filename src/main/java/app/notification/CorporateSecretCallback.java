package app.notification;

import android.util.Log;

import com.android.volley.VolleyError;
import com.example.ttsecurify.id.tenant.TenantsPage;
import com.ttsecurify.lock.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.events.store.ApiCallback;
import app.logging.ToastHelper;

/**
 * Reply to get_corporate_user_secret_key for a tapped tenant: stores the key, then opens the
 * tenant's OTP screen with the values the tap carried.
 */
public final class CorporateSecretCallback implements ApiCallback {
    public final TenantsPage page;
    public final String userId, tenantId, tenantName, isCorporate, token, appOneTime, otpType;
    public final String locationRequired, ipRequired, clipboardEnabled;
    public final int totpExpirationTime;

    public CorporateSecretCallback(TenantsPage page, String userId, String tenantId, String tenantName, String isCorporate,
                                   String token, String appOneTime, String otpType, String locationRequired,
                                   String ipRequired, String clipboardEnabled, int totpExpirationTime) {
        this.page = page;
        this.userId = userId;
        this.tenantId = tenantId;
        this.tenantName = tenantName;
        this.isCorporate = isCorporate;
        this.token = token;
        this.appOneTime = appOneTime;
        this.otpType = otpType;
        this.locationRequired = locationRequired;
        this.ipRequired = ipRequired;
        this.clipboardEnabled = clipboardEnabled;
        this.totpExpirationTime = totpExpirationTime;
    }

    @Override
    public void onResponse(JSONObject response) throws JSONException {
        new CorporateSecretKeyHandler(page, userId, tenantId, 1).onResponse(response);
        page.openCorporateOtp(tenantId, userId, tenantName, isCorporate, token, appOneTime, otpType, locationRequired,
                ipRequired, clipboardEnabled, totpExpirationTime);
    }

    @Override
    public void onError(VolleyError error) {
        Log.e("get_corporate_user_secret_key", String.valueOf(error));
        new ToastHelper().showToast(page.getString(R.string.email_error), page.context);
    }
}
