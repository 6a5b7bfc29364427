package app.notification;

import android.util.Log;
import android.view.View;

import com.example.ttsecurify.id.tenant.TenantsPage;

import org.json.JSONException;

import app.events.store.ApiClient;

/**
 * Routes a tap on a tenant row. notifValue "0" leads to the OTP screens. Any other value handles a
 * pending notification instead. Flags are exact-case "True"/"False" strings, and a null flag
 * throws when its check is reached.
 */
public final class TenantNotifClickListener implements View.OnClickListener {
    public final TenantsPage page;
    public final String notifValue, isCorporate, tenantId, userEmail, userId, userName, tenantName, otherTenant;
    public final String clipboardEnabled, noInternet, locationRequired, customPolicy;
    public final int totpExpirationTime;
    public final String otpType, hasSecret, secretFlag, customFlag;

    public TenantNotifClickListener(TenantsPage page, String notifValue, String isCorporate, String tenantId, String userEmail, String userId, String userName, String tenantName, String otherTenant, String clipboardEnabled, String noInternet, String locationRequired, String customPolicy, int totpExpirationTime, String otpType, String hasSecret, String secretFlag, String customFlag) {
        this.page = page;
        this.notifValue = notifValue;
        this.isCorporate = isCorporate;
        this.tenantId = tenantId;
        this.userEmail = userEmail;
        this.userId = userId;
        this.userName = userName;
        this.tenantName = tenantName;
        this.otherTenant = otherTenant;
        this.clipboardEnabled = clipboardEnabled;
        this.noInternet = noInternet;
        this.locationRequired = locationRequired;
        this.customPolicy = customPolicy;
        this.totpExpirationTime = totpExpirationTime;
        this.otpType = otpType;
        this.hasSecret = hasSecret;
        this.secretFlag = secretFlag;
        this.customFlag = customFlag;
    }

    @Override
    public void onClick(View view) {
        TenantsPage activity = page;
        String notifValue = this.notifValue;
        String isCorporate = this.isCorporate;
        String tenantId = this.tenantId;
        String userEmail = this.userEmail;
        String userId = this.userId;
        String userName = this.userName;
        String tenantName = this.tenantName;
        String otherTenant = this.otherTenant;
        String clipboardEnabled = this.clipboardEnabled;
        String noInternet = this.noInternet;
        String locationRequired = this.locationRequired;
        String customPolicy = this.customPolicy;
        int totpExpirationTime = this.totpExpirationTime;
        String otpType = this.otpType;
        String hasSecret = this.hasSecret;
        String secretFlag = this.secretFlag;
        String customFlag = this.customFlag;

        Log.e("notifValue", notifValue);
        if (notifValue.equals("0")) {
            // Corporate tenants skip the secret checks and go straight to openTenantOtp.
            if (!isCorporate.equals("True")) {
                // Here otpType is compared with "True", not with "TOTP"/"HOTP" as in the other
                // listeners.
                if (otpType.equals("True")) {
                    if (hasSecret.equals("True")) {
                        // The secret key is fetched first. CorporateSecretCallback carries every
                        // value it needs to continue after the response.
                        ApiClient apiClient = new ApiClient(activity);
                        apiClient.sendRequest(activity.baseUrl + "/register/api/get_corporate_user_secret_key",
                                activity.buildCorporatePayload(tenantName, tenantId, userEmail, activity.deviceId),
                                new CorporateSecretCallback(activity, userEmail, tenantId, userId, userName, tenantName, otherTenant,
                                        clipboardEnabled, noInternet, locationRequired, customPolicy, totpExpirationTime));
                    } else {
                        activity.openCorporateOtp(tenantId, userEmail, userId, userName, tenantName,
                                otherTenant, clipboardEnabled, noInternet, locationRequired, customPolicy, totpExpirationTime);
                    }
                    // Without this return the code would fall through and also call openTenantOtp.
                    return;
                }
                // Any secretFlag other than an exact "False" opens the corporate OTP.
                if (!secretFlag.equals("False")) {
                    activity.openCorporateOtp(tenantId, userEmail, userId, userName, tenantName, otherTenant,
                            clipboardEnabled, noInternet, locationRequired, customPolicy, totpExpirationTime);
                    return;
                } else if (customFlag.equals("False")) {
                    // The sync starts before openTenantOtp in the same tap. With any other
                    // customFlag, openTenantOtp runs without syncing.
                    activity.syncTenant(tenantName, tenantId, userEmail);
                }
            }
            activity.openTenantOtp(tenantId, userEmail, userId, userName, tenantName, otherTenant, clipboardEnabled,
                    noInternet, locationRequired, customPolicy, totpExpirationTime);
        } else {
            // A non-corporate tenant reaches openNotificationOtp only when secretFlag is not
            // "False" or otpType is "True".
            if (isCorporate.equals("True") || (secretFlag.equals("False") && !otpType.equals("True"))) {
                try {
                    activity.handlePendingNotification(tenantId, userEmail);
                } catch (JSONException e) {
                    // A malformed payload is only printed. The tap then does nothing further.
                    e.printStackTrace();
                }
            } else {
                activity.openOtpScreen(tenantId, userId, noInternet, locationRequired, userEmail);
            }
        }
    }
}
