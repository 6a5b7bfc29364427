/*
 * Dialog button listener that leaves the current screen; id chooses what passed holds and where to
 * go next. Ids 1 to 6 start another activity from the passed activity and finish it, id 0
 * dismisses a dialog, and any other id ends the process.
 */
package behaviour;

import android.content.DialogInterface;
import android.content.Intent;

import com.example.ttsecurify.id.login.BehaviouralLogin;
import com.example.ttsecurify.id.otp.PhyOTP;
import com.example.ttsecurify.id.otp.TOTPPage;
import com.example.ttsecurify.id.register.QRRegistration;
import com.example.ttsecurify.id.register.RegisterUser;
import com.example.ttsecurify.id.settings.DynamicURL;
import com.example.ttsecurify.id.settings.LocationActivity;
import com.example.ttsecurify.id.settings.SettingsPage;
import com.example.ttsecurify.id.tenant.TenantsPage;

public final class ClickHandler implements DialogInterface.OnClickListener {

    public final int id;

    public final Object passed;

    /**
     * passed must have the type that id expects below, for example a RegisterUser for 5. A
     * mismatch throws ClassCastException when the button is pressed, not here.
     */
    public ClickHandler(Object passed, int id) {
        this.id = id;
        this.passed = passed;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The pressed button (which) and the dialog argument are ignored; only id decides the
        // action.
        switch (id) {
            case 6:
                LocationActivity locationActivity = (LocationActivity) passed;
                locationActivity.startActivity(new Intent(locationActivity, SettingsPage.class));
                // finish runs after startActivity, so the current screen is removed and Back does
                // not return to it.
                locationActivity.finish();
                break;
            // Ids 4 and 5 both open DynamicURL, one from the QR registration screen and one from
            // the manual registration screen.
            case 5:
                RegisterUser registrationActivity = (RegisterUser) passed;
                registrationActivity.startActivity(new Intent(registrationActivity, DynamicURL.class));
                registrationActivity.finish();
                break;
            case 4:
                QRRegistration qrRegistrationActivity = (QRRegistration) passed;
                qrRegistrationActivity.startActivity(new Intent(qrRegistrationActivity, DynamicURL.class));
                qrRegistrationActivity.finish();
                break;

            case 3:
                // Ids 2 and 3 carry an OTP refresh task rather than an activity, so navigation
                // goes through the task's activity field.
                TOTPPage.OtpRefreshTask otpRefreshTask = (TOTPPage.OtpRefreshTask) passed;
                Intent totpIntent = new Intent(otpRefreshTask.activity, TenantsPage.class);
                otpRefreshTask.activity.startActivity(totpIntent);
                otpRefreshTask.activity.finish();
                break;

            case 2:
                PhyOTP.OtpRefreshTask otpRefreshTask2 = (PhyOTP.OtpRefreshTask) passed;
                Intent phyIntent = new Intent(otpRefreshTask2.activity, TenantsPage.class);
                otpRefreshTask2.activity.startActivity(phyIntent);
                otpRefreshTask2.activity.finish();
                break;

            case 1:
                BehaviouralLogin behaviouralLoginActivity = (BehaviouralLogin) passed;
                behaviouralLoginActivity.startActivity(new Intent(behaviouralLoginActivity, TenantsPage.class));
                behaviouralLoginActivity.finish();
                break;

            case 0:
                androidx.appcompat.app.AlertDialog alertDialog = (androidx.appcompat.app.AlertDialog) passed;
                alertDialog.dismiss();
                break;

            default:
                TenantsPage.TenantsCallback tenantsCallback = (TenantsPage.TenantsCallback) passed;
                System.exit(0);
                tenantsCallback.outer.finish();
                break;
        }
    }
}
