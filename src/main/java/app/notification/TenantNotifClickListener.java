package app.notification;

import android.util.Log;
import android.view.View;

import com.example.ttsecurify.id.tenant.TenantsPage;

import org.json.JSONException;

import app.events.store.ApiClient;

/**
 * Routes a tap on a tenant row. notificationCount "0" leads to the OTP screens. Any other value
 * handles a pending notification instead. Flags are exact-case "True"/"False" strings, and a null
 * flag throws when its check is reached.
 */
public final class TenantNotifClickListener implements View.OnClickListener {
    public final TenantsPage page;
    public final String notificationCount, insistOffline, tenantId, userId, tenantName, isCorporate, token, appOneTime;
    public final String otpType, locationRequired, ipRequired, clipboardEnabled;
    public final int totpExpirationTime;
    public final String isNewCorporateUser, customPolicy, otherTenant, isDeletable;

    public TenantNotifClickListener(TenantsPage page, String notificationCount, String insistOffline, String tenantId, String userId, String tenantName, String isCorporate, String token, String appOneTime, String otpType, String locationRequired, String ipRequired, String clipboardEnabled, int totpExpirationTime, String isNewCorporateUser, String customPolicy, String otherTenant, String isDeletable) {
        this.page = page;
        this.notificationCount = notificationCount;
        this.insistOffline = insistOffline;
        this.tenantId = tenantId;
        this.userId = userId;
        this.tenantName = tenantName;
        this.isCorporate = isCorporate;
        this.token = token;
        this.appOneTime = appOneTime;
        this.otpType = otpType;
        this.locationRequired = locationRequired;
        this.ipRequired = ipRequired;
        this.clipboardEnabled = clipboardEnabled;
        this.totpExpirationTime = totpExpirationTime;
        this.isNewCorporateUser = isNewCorporateUser;
        this.customPolicy = customPolicy;
        this.otherTenant = otherTenant;
        this.isDeletable = isDeletable;
    }

    @Override
    public void onClick(View view) {
        TenantsPage activity = page;
        String notificationCount = this.notificationCount;
        String insistOffline = this.insistOffline;
        String tenantId = this.tenantId;
        String userId = this.userId;
        String tenantName = this.tenantName;
        String isCorporate = this.isCorporate;
        String token = this.token;
        String appOneTime = this.appOneTime;
        String otpType = this.otpType;
        String locationRequired = this.locationRequired;
        String ipRequired = this.ipRequired;
        String clipboardEnabled = this.clipboardEnabled;
        int totpExpirationTime = this.totpExpirationTime;
        String isNewCorporateUser = this.isNewCorporateUser;
        String customPolicy = this.customPolicy;
        String otherTenant = this.otherTenant;
        String isDeletable = this.isDeletable;

        Log.e("notifValue", notificationCount);
        if (notificationCount.equals("0")) {
            // Tenants that insist on offline skip the secret checks and go straight to openTenantOtp.
            if (!insistOffline.equals("True")) {
                // New corporate users open their OTP screen without the policy round.
                if (isNewCorporateUser.equals("True")) {
                    if (customPolicy.equals("True")) {
                        // The secret key is fetched first. CorporateSecretCallback carries every
                        // value it needs to continue after the response.
                        ApiClient apiClient = new ApiClient(activity);
                        apiClient.sendRequest(activity.baseUrl + "/register/api/get_corporate_user_secret_key",
                                activity.buildCorporatePayload(token, tenantId, userId, activity.deviceId),
                                new CorporateSecretCallback(activity, userId, tenantId, tenantName, isCorporate, token, appOneTime,
                                        otpType, locationRequired, ipRequired, clipboardEnabled, totpExpirationTime));
                    } else {
                        activity.openCorporateOtp(tenantId, userId, tenantName, isCorporate, token,
                                appOneTime, otpType, locationRequired, ipRequired, clipboardEnabled, totpExpirationTime);
                    }
                    // Without this return the code would fall through and also call openTenantOtp.
                    return;
                }
                // Any otherTenant value other than an exact "False" opens the corporate OTP.
                if (!otherTenant.equals("False")) {
                    activity.openCorporateOtp(tenantId, userId, tenantName, isCorporate, token, appOneTime,
                            otpType, locationRequired, ipRequired, clipboardEnabled, totpExpirationTime);
                    return;
                } else if (isDeletable.equals("False")) {
                    // The sync starts before openTenantOtp in the same tap. With any other
                    // isDeletable, openTenantOtp runs without syncing.
                    activity.syncTenant(token, tenantId, userId);
                }
            }
            activity.openTenantOtp(tenantId, userId, tenantName, isCorporate, token, appOneTime, otpType,
                    locationRequired, ipRequired, clipboardEnabled, totpExpirationTime);
        } else {
            // A tenant that does not insist on offline reaches openOtpScreen only when otherTenant
            // is not "False" or isNewCorporateUser is "True".
            if (insistOffline.equals("True") || (otherTenant.equals("False") && !isNewCorporateUser.equals("True"))) {
                try {
                    activity.handlePendingNotification(tenantId, userId);
                } catch (JSONException e) {
                    // A malformed payload is only printed. The tap then does nothing further.
                    e.printStackTrace();
                }
            } else {
                activity.openOtpScreen(tenantId, tenantName, locationRequired, ipRequired, userId);
            }
        }
    }
}
