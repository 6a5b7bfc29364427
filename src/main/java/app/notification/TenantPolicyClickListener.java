/*
 * Handles a tap by first checking two gates, corporateUser and customPolicy, then sending the user
 * to TOTPPage or PhyOTP by otpType, otherTenant, noInternet and locationRequired, in that order.
 * Each check returns after its toast, dialog or page, so later checks run only when earlier ones
 * fall through. Opening a page finishes TenantsPage; the location paths may instead send the user
 * to system settings or request permission, leaving the page open.
 */
package app.notification;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.example.ttsecurify.id.otp.PhyOTP;
import com.example.ttsecurify.id.otp.TOTPPage;
import com.example.ttsecurify.id.tenant.TenantsPage;
import com.ttsecurify.lock.R;

import app.dialog.DismissDialogListener;
import app.logging.ToastHelper;

/**
 * Opens a tenant's OTP page only after the corporate and custom-policy gates. Routing matches the
 * policy branch of TenantOtpClickListener, with no insistOffline flag. Flags are exact-case
 * "True"/"False" strings, and a null flag throws when its check is reached.
 */
public final class TenantPolicyClickListener implements View.OnClickListener {
    public final TenantsPage page;
    public final String corporateUser, customPolicy, otpType, tenantId, clipboardEnabled;
    public final int totpExpirationTime;
    public final String userId, tenantName, otherTenant, noInternet, locationRequired;

    public TenantPolicyClickListener(TenantsPage page, String corporateUser, String customPolicy, String otpType, String tenantId, String clipboardEnabled, int totpExpirationTime, String userId, String tenantName, String otherTenant, String noInternet, String locationRequired, String ipRequired, String ignoredOtpType) {
        this.page = page;
        this.corporateUser = corporateUser;
        this.customPolicy = customPolicy;
        this.otpType = otpType;
        this.tenantId = tenantId;
        this.clipboardEnabled = clipboardEnabled;
        this.totpExpirationTime = totpExpirationTime;
        this.userId = userId;
        this.tenantName = tenantName;
        this.otherTenant = otherTenant;
        this.noInternet = noInternet;
        this.locationRequired = locationRequired;
    }

    @Override
    public void onClick(View view) {
        TenantsPage activity = page;
        String corporateUser = this.corporateUser;
        String customPolicy = this.customPolicy;
        String otpType = this.otpType;
        String tenantId = this.tenantId;
        String clipboardEnabled = this.clipboardEnabled;
        int totpExpirationTime = this.totpExpirationTime;
        String userId = this.userId;
        String tenantName = this.tenantName;
        String otherTenant = this.otherTenant;
        String noInternet = this.noInternet;
        String locationRequired = this.locationRequired;

        // A corporateUser of exactly "True" is refused before customPolicy is looked at; both
        // gates show the same custom_policy toast, so the user cannot tell which one stopped the
        // tap.
        if (corporateUser.equals("True")) {
            new ToastHelper().showToast(activity.getString(R.string.custom_policy), activity.context);
            return;
        }
        // Example: corporateUser "False" with customPolicy "" or "false" still stops here, since
        // only an exact "False" passes.
        if (!customPolicy.equals("False")) {
            new ToastHelper().showToast(activity.getString(R.string.custom_policy), activity.context);
            return;
        }
        // TOTP needs no network or location check here; the page gets the clipboard flag and the
        // int expiration time.
        if (otpType.equals("TOTP")) {
            Intent intent = new Intent(activity, TOTPPage.class);
            intent.putExtra("tenantid", tenantId);
            intent.putExtra("is_clipboard_enabled", clipboardEnabled);
            intent.putExtra("totp_expiration_time", totpExpirationTime);
            intent.putExtra("userid", userId);
            intent.putExtra("_tenant_name", tenantName);
            intent.putExtra("_other_tenant", otherTenant);
            activity.startActivity(intent);
            activity.finish();
            return;
        }
        // Other otp types, such as "" or "hotp", end with the email_error toast and open nothing.
        if (!otpType.equals("HOTP")) {
            new ToastHelper().showToast(activity.getString(R.string.email_error), activity.context);
            return;
        }
        // An HOTP tenant whose otherTenant is "True" is still sent to TOTPPage, ahead of the
        // noInternet check.
        if (otherTenant.equals("True")) {
            Intent intent = new Intent(activity, TOTPPage.class);
            intent.putExtra("tenantid", tenantId);
            intent.putExtra("is_clipboard_enabled", clipboardEnabled);
            intent.putExtra("totp_expiration_time", totpExpirationTime);
            intent.putExtra("userid", userId);
            intent.putExtra("_tenant_name", tenantName);
            intent.putExtra("_other_tenant", otherTenant);
            activity.startActivity(intent);
            activity.finish();
            return;
        }
        // Only HOTP tenants without otherTenant "True" reach this, so noInternet has no effect on
        // the TOTP routes.
        if (noInternet.equals("True")) {
            AlertDialog alertDialog = MiscUtils.buildAlertDialog(activity);
            alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.alerdialog_bg);
            alertDialog.setMessage(activity.getString(R.string.otp_no_internet));
            // Dismissal goes through DismissDialogListener with 9, the same pairing
            // TenantDeleteLongClickListener uses for its cancel button.
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, null, new DismissDialogListener(alertDialog, 9));
            alertDialog.show();
            return;
        }
        // Without a location requirement both extras are the literal false, matching what
        // TenantOtpClickListener sends through its required local.
        if (!locationRequired.equals("True")) {
            Intent intent = new Intent(activity, PhyOTP.class);
            intent.putExtra("tenantid", tenantId);
            intent.putExtra("userid", userId);
            intent.putExtra("_tenant_name", tenantName);
            intent.putExtra("_other_tenant", otherTenant);
            intent.putExtra("is_location_required", false);
            intent.putExtra("is_ip_required", false);
            activity.startActivity(intent);
            activity.finish();
        } else if (activity.hasLocationPermission()) {
            if (activity.isLocationEnabled()) {
                Intent intent = new Intent(activity, PhyOTP.class);
                intent.putExtra("tenantid", tenantId);
                intent.putExtra("userid", userId);
                intent.putExtra("_tenant_name", tenantName);
                intent.putExtra("_other_tenant", otherTenant);
                intent.putExtra("is_location_required", true);
                intent.putExtra("is_ip_required", false);
                activity.startActivity(intent);
                activity.finish();
            } else {
                // TenantsPage stays open here and no OTP page starts; after the toast the user
                // lands in the system location settings.
                new ToastHelper().showToast("Turn on location", activity.context);
                activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        } else {
            // No page opens on this path either; nothing in this listener continues the route
            // after the permission answer.
            activity.requestLocationPermission(1);
        }
    }
}
