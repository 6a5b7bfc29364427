/*
 * Serves as the single dialog button handler for several screens, choosing its behaviour by the
 * action code given at construction. Each code expects target to be a specific type, and a
 * mismatched pairing fails with a ClassCastException when the button is clicked. The actions
 * either end the process, dismiss a dialog, or start another screen and finish the current one.
 * The dialog and button arguments are never read.
 */
package app.handlers;

import android.content.DialogInterface;
import android.content.Intent;

import com.example.ttsecurify.id.StartActivity;
import com.example.ttsecurify.id.otp.QRReader;
import com.example.ttsecurify.id.register.RegisterUser;
import com.example.ttsecurify.id.tenant.TenantsPage;

import app.notification.ConfirmedDialogHandler;
import app.ui.WhiteLabelCallback;

import java.util.Objects;

public final class ActionClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Object target;

    public ActionClickListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            // Action 0 expects StartActivity and ends the whole process.
            case 0 -> {
                StartActivity startActivity = (StartActivity) target;
                Objects.requireNonNull(startActivity);
                System.exit(0);
                startActivity.finish();
            }
            // Action 1 expects the dialog to close and only dismisses it.
            case 1 -> {
                androidx.appcompat.app.AlertDialog userDialog = (androidx.appcompat.app.AlertDialog) target;
                userDialog.dismiss();
            }
            // Action 2 leaves the QR reader for the tenants page, finishing the reader after the
            // new screen is started.
            case 2 -> {
                QRReader.ResponseCallback qrCallback = (QRReader.ResponseCallback) target;
                Objects.requireNonNull(qrCallback);
                Intent intent = new Intent(qrCallback.qrReader, TenantsPage.class);
                qrCallback.qrReader.startActivity(intent);
                qrCallback.qrReader.finish();
            }
            // Action 3 opens registration and forwards whether the owner came from the tenants
            // page under the extra key fromTenantspage.
            case 3 -> {
                WhiteLabelCallback whiteLabelCallback = (WhiteLabelCallback) target;
                Objects.requireNonNull(whiteLabelCallback);
                Intent intent = new Intent(whiteLabelCallback.owner, RegisterUser.class);
                intent.putExtra("fromTenantspage", whiteLabelCallback.owner.fromTenantsPage);
                whiteLabelCallback.owner.startActivity(intent);
                whiteLabelCallback.owner.finish();
            }
            // Action 4 relaunches the page with its own current intent, then finishes the old
            // instance, which amounts to a restart.
            case 4 -> {
                ConfirmedDialogHandler confirmedHandler = (ConfirmedDialogHandler) target;
                confirmedHandler.page.startActivity(confirmedHandler.page.getIntent());
                confirmedHandler.page.finish();
            }
            case 5 -> {
                TenantsPage.ResponseCallback responseCallback = (TenantsPage.ResponseCallback) target;
                Objects.requireNonNull(responseCallback);
                System.exit(0);
                responseCallback.tenantsPage.finish();
            }
            // Every action code other than 0 to 5 lands here and expects a UiTask target.
            default -> {
                TenantsPage.ResponseCallback.UiTask uiTask = (TenantsPage.ResponseCallback.UiTask) target;
                Objects.requireNonNull(uiTask);
                System.exit(0);
                uiTask.listener.tenantsPage.finish();
            }
        }
    }
}
