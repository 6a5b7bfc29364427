package app.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.Button;

import com.example.ttsecurify.id.login.BehaviouralLogin;
import com.example.ttsecurify.id.login.LoginScreen;
import com.example.ttsecurify.id.register.QRRegistration;
import com.example.ttsecurify.id.settings.DynamicURL;
import com.example.ttsecurify.id.tenant.TenantsPage;

/**
 * Dismisses the given dialog on any button click; `action` selects only which static field is read
 * first.
 */
public final class DismissDialogListener implements DialogInterface.OnClickListener {
    public final int action;
    public final AlertDialog dialog;

    public DismissDialogListener(AlertDialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The clicked button index `i` plays no part; every branch ends in the same dismiss call.
        switch (action) {
            case 0: {
                AlertDialog alertDialog = dialog;
                Button pinButton = BehaviouralLogin.pinButton;
                alertDialog.dismiss();
                break;
            }
            case 1: {
                AlertDialog alertDialog = dialog;
                int defaultZero = LoginScreen.defaultZero;
                alertDialog.dismiss();
                break;
            }
            case 2: {
                AlertDialog alertDialog = dialog;
                String registrationStatus = QRRegistration.registrationStatus;
                alertDialog.dismiss();
                break;
            }
            case 3:
            case 5:
                dialog.dismiss();
                break;
            case 4: {
                AlertDialog alertDialog = dialog;
                ProgressDialog progressDialog = DynamicURL.progressDialog;
                alertDialog.dismiss();
                break;
            }
            case 6: {
                AlertDialog alertDialog = dialog;
                boolean tenantsFlag = TenantsPage.tenantsFlag;
                alertDialog.dismiss();
                break;
            }
            case 7: {
                AlertDialog alertDialog = dialog;
                boolean tenantsFlag = TenantsPage.tenantsFlag;
                alertDialog.dismiss();
                break;
            }
            case 8: {
                AlertDialog alertDialog = dialog;
                boolean tenantsFlag = TenantsPage.tenantsFlag;
                alertDialog.dismiss();
                break;
            }
            case 9: {
                AlertDialog alertDialog = dialog;
                boolean tenantsFlag = TenantsPage.tenantsFlag;
                alertDialog.dismiss();
                break;
            }
            case 10: {
                AlertDialog alertDialog = dialog;
                boolean tenantsFlag = TenantsPage.tenantsFlag;
                alertDialog.dismiss();
                break;
            }
            // Any `action` outside 0 to 10 lands here and behaves like cases 6 to 10.
            default: {
                AlertDialog alertDialog = dialog;
                boolean tenantsFlag = TenantsPage.tenantsFlag;
                alertDialog.dismiss();
                break;
            }
        }
    }
}
