/*
 * Picks and shows one of three alert dialogs when a tenant row is long-pressed, based on two flag
 * strings fixed at construction. The dialogs share the page as context and the same background.
 * Their buttons hand control to other listeners: PinConfirmListener on yes, UnpinConfirmListener
 * on delete, ActionClickListener on edit, and DismissDialogListener or DismissClickListener to
 * close.
 */
package app.notification;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.example.ttsecurify.id.tenant.TenantsPage;
import com.ttsecurify.lock.R;

import app.dialog.DismissDialogListener;
import app.logging.DismissClickListener;
import app.ui.ActionClickListener;

/**
 * Long-press handler with three outcomes. A tenant whose isDeletable is "False" gets an info dialog.
 * A non-corporate tenant gets a yes/no dialog. Any other tenant gets delete, cancel and edit
 * choices. Matches are exact-case strings.
 */
public final class TenantDeleteLongClickListener implements View.OnLongClickListener {
    public final TenantsPage page;
    public final String isDeletable, isCorporate;
    public final String tenantId, userId;

    /**
     * Values are stored as given. isDeletable must be non-null, and so must isCorporate whenever
     * isDeletable is not "False", because onLongClick calls equals on them and a null would throw
     * NullPointerException.
     */
    public TenantDeleteLongClickListener(TenantsPage page, String isDeletable, String isCorporate, String tenantId, String userId) {
        this.page = page;
        this.isDeletable = isDeletable;
        this.isCorporate = isCorporate;
        this.tenantId = tenantId;
        this.userId = userId;
    }

    @Override
    public boolean onLongClick(View view) {
        TenantsPage activity = page;
        String isDeletable = this.isDeletable;
        String isCorporate = this.isCorporate;
        String tenantId = this.tenantId;
        String userId = this.userId;

        // Only an exact "False" stops here. Any other value, including "", moves on to the
        // corporate check.
        if (isDeletable.equals("False")) {
            AlertDialog alertDialog = MiscUtils.buildAlertDialog(activity);
            alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.alerdialog_bg);
            alertDialog.setMessage(activity.getString(R.string.coop_delete));
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.email_ok), new DismissClickListener(alertDialog, 6));
            alertDialog.show();
            return true;
        }
        // Example: isDeletable "True" with isCorporate "False" lands here. isDeletable "False"
        // never does, whatever isCorporate holds, because the check above returns first.
        if (isCorporate.equals("False")) {
            AlertDialog alertDialog = MiscUtils.buildAlertDialog(activity);
            alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.alerdialog_bg);
            alertDialog.setTitle(activity.getString(R.string.delete_tenant_title));
            alertDialog.setMessage(activity.getString(R.string.delete_tenant_text));
            // The yes button gets the tenant and user ids so PinConfirmListener can act on this
            // tenant; this dialog offers no edit choice.
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.yes_title), new PinConfirmListener(activity, alertDialog, tenantId, userId));
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.no_title), new DismissDialogListener(alertDialog, 11));
            alertDialog.show();
            return true;
        }
        // Reached when isDeletable is not "False" and isCorporate is not "False".
        AlertDialog alertDialog = MiscUtils.buildAlertDialog(activity);
        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.alerdialog_bg);
        alertDialog.setTitle(activity.getString(R.string.edit_delete_tenant_title));
        alertDialog.setMessage(activity.getString(R.string.edit_delete_tenant_text));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.delete_button_text), new UnpinConfirmListener(activity, alertDialog, tenantId, userId));
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, activity.getString(R.string.cancel), new DismissDialogListener(alertDialog, 9));
        // Edit sits on the negative slot and opens ActionClickListener with the user id only; the
        // tenant id is not passed to it.
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.edit_button_text), new ActionClickListener(activity, userId, 2));
        alertDialog.show();
        // Every branch returns true, so the long press is consumed whichever dialog was shown.
        return true;
    }
}
