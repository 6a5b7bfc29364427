/*
 * Shows a single-button alert when a view is long-pressed. The page passed to the constructor
 * serves as the dialog's context and as the source of its strings, and the OK button is wired to
 * DismissDialogListener.
 */
package app.notification;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.example.ttsecurify.id.tenant.TenantsPage;
import com.ttsecurify.lock.R;

import app.dialog.DismissDialogListener;

public final class NoInternetLongClickListener implements View.OnLongClickListener {
    public final TenantsPage page;

    public NoInternetLongClickListener(TenantsPage page) {
        this.page = page;
    }

    @Override
    public boolean onLongClick(View view) {
        Activity activity = page;
        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.alerdialog_bg);
        alertDialog.setMessage(activity.getString(R.string.no_internet_delete));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.email_ok), new DismissDialogListener(alertDialog, 8));
        alertDialog.show();
        // Returning false leaves the long press unconsumed, unlike TenantDeleteLongClickListener,
        // so the framework treats the event as not handled by this listener.
        return false;
    }
}
