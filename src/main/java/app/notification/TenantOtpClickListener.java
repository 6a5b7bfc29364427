/*
 * Routes a tap on a tenant's OTP entry to the OTP page that fits the tenant's flags, or to a
 * toast, dialog or location prompt when no page can open. Flags are exact-case strings read from
 * fields set once in the constructor, and a null flag throws NullPointerException when its check
 * is reached. With insistOffline "True" the corporate and custom-policy gates are skipped;
 * otherwise both must pass first. Every route that starts TOTPPage or PhyOTP then calls finish()
 * on TenantsPage, so the list is closed behind the new page.
 */
package app.notification;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.example.ttsecurify.id.otp.PhyOTP;
import com.example.ttsecurify.id.otp.TOTPPage;
import com.example.ttsecurify.id.tenant.TenantsPage;
import com.ttsecurify.lock.R;

import app.dialog.DismissDialogListener;
import app.logging.DismissClickListener;
import app.logging.ToastHelper;

public final class TenantOtpClickListener implements View.OnClickListener {
    public final TenantsPage page;
    public final String insistOffline, otpType, tenantId, clipboardEnabled;
    public final int totpExpirationTime;
    public final String userId, tenantName, otherTenant, noInternet, locationRequired, corporateUser, customPolicy;

    public TenantOtpClickListener(TenantsPage page, String insistOffline, String otpType, String tenantId, String clipboardEnabled, int totpExpirationTime, String userId, String tenantName, String otherTenant, String noInternet, String locationRequired, String ipRequired, String ignoredOtpType, String corporateUser, String customPolicy) {
        this.page = page;
        this.insistOffline = insistOffline;
        this.otpType = otpType;
        this.tenantId = tenantId;
        this.clipboardEnabled = clipboardEnabled;
        this.totpExpirationTime = totpExpirationTime;
        this.userId = userId;
        this.tenantName = tenantName;
        this.otherTenant = otherTenant;
        this.noInternet = noInternet;
        this.locationRequired = locationRequired;
        this.corporateUser = corporateUser;
        this.customPolicy = customPolicy;
    }

    @Override
    public void onClick(View view) {
        TenantsPage activity = page;
        String insistOffline = this.insistOffline;
        String otpType = this.otpType;
        String tenantId = this.tenantId;
        String clipboardEnabled = this.clipboardEnabled;
        int totpExpirationTime = this.totpExpirationTime;
        String userId = this.userId;
        String tenantName = this.tenantName;
        String otherTenant = this.otherTenant;
        String noInternet = this.noInternet;
        String locationRequired = this.locationRequired;
        String corporateUser = this.corporateUser;
        String customPolicy = this.customPolicy;

        // Never reassigned, so the PhyOTP routes that read it send is_location_required and
        // is_ip_required as false.
        boolean required = false;
        // Only an exact "True" takes the offline branch; "true", "" or any other value falls to
        // the policy gates below.
        if (insistOffline.equals("True")) {
            // TOTP goes straight to TOTPPage with the clipboard flag and the int expiration time;
            // noInternet and locationRequired are not checked on this route.
            if (otpType.equals("TOTP")) {
                Intent intent = new Intent(activity, TOTPPage.class);
                intent.putExtra("tenantid", tenantId);
                intent.putExtra("is_clipboard_enabled", clipboardEnabled);
                intent.putExtra("totp_expiration_time", totpExpirationTime);
                intent.putExtra("userid", userId);
                intent.putExtra("_tenant_name", tenantName);
                intent.putExtra("_other_tenant", otherTenant);
                activity.startActivity(intent);
                // finish() runs after startActivity, so TenantsPage closes once the TOTP page has
                // been launched; each page-opening route below follows the same order.
                activity.finish();
                return;
            }
            // Any otpType that is neither "TOTP" nor "HOTP", including a lowercase "hotp", ends
            // with the email_error toast and opens nothing.
            if (!otpType.equals("HOTP")) {
                new ToastHelper().showToast(activity.getString(R.string.email_error), activity.context);
                return;
            }
            // Example: otpType "HOTP" with otherTenant "True" still opens TOTPPage, not PhyOTP,
            // with the same extras as the TOTP route.
            if (otherTenant.equals("True")) {
                Intent intent = new Intent(activity, TOTPPage.class);
                intent.putExtra("tenantid", tenantId);
                intent.putExtra("userid", userId);
                intent.putExtra("_tenant_name", tenantName);
                intent.putExtra("is_clipboard_enabled", clipboardEnabled);
                intent.putExtra("totp_expiration_time", totpExpirationTime);
                intent.putExtra("_other_tenant", otherTenant);
                activity.startActivity(intent);
                activity.finish();
                return;
            }
            // Checked before the location steps, so a tenant flagged with noInternet "True" gets
            // this dialog even when location is also required.
            if (noInternet.equals("True")) {
                AlertDialog alertDialog = MiscUtils.buildAlertDialog(activity);
                alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.alerdialog_bg);
                alertDialog.setMessage(activity.getString(R.string.otp_no_internet));
                // The positive button is wired to DismissClickListener with this dialog and 5; no
                // page opens on this path.
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, null, new DismissClickListener(alertDialog, 5));
                alertDialog.show();
                return;
            }
            // PhyOTP intents carry no clipboard flag or expiration time, unlike the TOTPPage ones.
            if (!locationRequired.equals("True")) {
                Intent intent = new Intent(activity, PhyOTP.class);
                intent.putExtra("tenantid", tenantId);
                intent.putExtra("userid", userId);
                intent.putExtra("_tenant_name", tenantName);
                intent.putExtra("_other_tenant", otherTenant);
                intent.putExtra("is_location_required", required);
                intent.putExtra("is_ip_required", required);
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
                    // TenantsPage is not finished on this path, so it stays behind the system
                    // settings screen and this tap opens no OTP page.
                    new ToastHelper().showToast("Turn on location", activity.context);
                    activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            } else {
                // Calls requestLocationPermission(1) and returns without opening a page; nothing
                // in this listener resumes the route after the user answers.
                activity.requestLocationPermission(1);
                return;
            }
        } else {
            // A corporate user is stopped with the custom_policy toast before customPolicy is
            // read, so that flag's value does not matter in this case.
            if (corporateUser.equals("True")) {
                Log.e("Robin " + "is_corporate_user", corporateUser);
                new ToastHelper().showToast(activity.getString(R.string.custom_policy), activity.context);
                return;
            }

            // These Log.e calls only write flag values to the log; routing continues from the
            // customPolicy check.
            Log.e("Robin " + "is_corporate_user 2", corporateUser);
            Log.e("Robin " + "custom_policy", String.valueOf(customPolicy.equals("False")));
            Log.e("Robin " + "custom_policy", String.valueOf(!customPolicy.equals("False")));

            // Only an exact "False" passes; "", "false" or "True" all end with the same
            // custom_policy toast as the corporate check.
            if (!customPolicy.equals("False")) {
                new ToastHelper().showToast(activity.getString(R.string.custom_policy), activity.context);
                return;
            }

            Log.e("Robin " + "custom_policy OTP GÖSTERİLİR ÇÜNKÜ CUSTOM POLİCY FALSE GELDİ", String.valueOf(!customPolicy.equals("False")));

            // Once the policy checks pass, routing matches the insistOffline branch step for step.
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
            if (!otpType.equals("HOTP")) {
                new ToastHelper().showToast(activity.getString(R.string.email_error), activity.context);
                return;
            }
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
            if (noInternet.equals("True")) {
                AlertDialog alertDialog = MiscUtils.buildAlertDialog(activity);
                alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.alerdialog_bg);
                alertDialog.setMessage(activity.getString(R.string.otp_no_internet));
                // Same dialog as the insistOffline branch, but dismissed through
                // DismissDialogListener with 7 rather than DismissClickListener with 5.
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, null, new DismissDialogListener(alertDialog, 7));
                alertDialog.show();
                return;
            }
            if (!locationRequired.equals("True")) {
                Intent intent = new Intent(activity, PhyOTP.class);
                intent.putExtra("tenantid", tenantId);
                intent.putExtra("userid", userId);
                intent.putExtra("_tenant_name", tenantName);
                intent.putExtra("_other_tenant", otherTenant);
                intent.putExtra("is_location_required", required);
                intent.putExtra("is_ip_required", required);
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
                    new ToastHelper().showToast("Turn on location", activity.context);
                    activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            } else {
                // Unlike the offline branch there is no return here, but it is the last statement,
                // so the result is the same.
                activity.requestLocationPermission(1);
            }
        }
    }
}
