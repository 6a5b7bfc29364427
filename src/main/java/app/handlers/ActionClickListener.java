package app.handlers;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;

import com.example.ttsecurify.id.StartActivity;
import com.example.ttsecurify.id.behavioural.BhvTrain;
import com.example.ttsecurify.id.otp.QRReader;
import com.example.ttsecurify.id.register.RegisterUser;
import com.example.ttsecurify.id.tenant.TenantsPage;

import app.notification.ConfirmedDialogHandler;
import app.ui.WhiteLabelCallback;

import java.util.Objects;

/**
 * One listener shared by several dialogs. action picks the branch, and target must have the type
 * that branch casts to, or onClick throws ClassCastException.
 */
public final class ActionClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Object target;

    public ActionClickListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any action other than 0 to 5 falls through to the default branch, which expects a UiTask
        // target.
        switch (action) {
            case 0 -> {
                StartActivity startActivity = (StartActivity) target;
                int initialState = StartActivity.INITIAL_STATE;
                Objects.requireNonNull(startActivity);
                System.exit(0);
                startActivity.finish();
            }
            case 1 -> {
                androidx.appcompat.app.AlertDialog userDialog = (androidx.appcompat.app.AlertDialog) target;
                Button dataButton = BhvTrain.dataButton;
                userDialog.dismiss();
            }
            case 2 -> {
                QRReader.ResponseCallback qrCallback = (QRReader.ResponseCallback) target;
                Objects.requireNonNull(qrCallback);
                // Opens the tenants page from the QR reader and finishes the reader, so it is no
                // longer on the back stack.
                Intent intent = new Intent(qrCallback.qrReader, TenantsPage.class);
                qrCallback.qrReader.startActivity(intent);
                qrCallback.qrReader.finish();
            }
            case 3 -> {
                WhiteLabelCallback c = (WhiteLabelCallback) target;
                Objects.requireNonNull(c);
                Intent i = new Intent(c.owner, RegisterUser.class);
                // Passes the owner's fromTenantsPage flag on to RegisterUser under the extra key
                // "fromTenantspage".
                i.putExtra("fromTenantspage", c.owner.fromTenantsPage);
                c.owner.startActivity(i);
                c.owner.finish();
            }
            case 4 -> {
                ConfirmedDialogHandler c = (ConfirmedDialogHandler) target;
                // Reloads the page by starting it again with its own launch intent, then finishing
                // the current instance.
                c.page.startActivity(c.page.getIntent());
                c.page.finish();
            }
            case 5 -> {
                TenantsPage.ResponseCallback d = (TenantsPage.ResponseCallback) target;
                Objects.requireNonNull(d);
                System.exit(0);
                d.tenantsPage.finish();
            }
            default -> {
                TenantsPage.ResponseCallback.UiTask a = (TenantsPage.ResponseCallback.UiTask) target;
                Objects.requireNonNull(a);
                System.exit(0);
                a.listener.tenantsPage.finish();
            }
        }
    }
}
