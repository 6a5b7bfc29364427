/*
 * Positive-button handler for two dialogs on TenantsPage. The TableLayout constructor sets type 0,
 * which stores the tenant as not pinned and redraws the table. The AlertDialog constructor sets
 * type 1, which closes that dialog and opens a delete confirmation whose approve button sends a
 * delete in mode 1. The view field holds whichever object was passed, and onClick casts it by
 * type.
 */
package app.notification;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.widget.TableLayout;

import com.example.ttsecurify.id.tenant.TenantsPage;
import com.ttsecurify.lock.R;

import java.util.Objects;

import app.dialog.DismissDialogListener;

public final class UnpinConfirmListener implements DialogInterface.OnClickListener {
    public final TenantsPage page;
    public final String tenantId;
    public final String userId;
    /**
     * Holds a TableLayout for type 0 or an AlertDialog for type 1. onClick casts by type, so the
     * object and the type must match.
     */
    public final Object view;
    public final int type;

    public UnpinConfirmListener(TenantsPage page, String tenantId, String userId, TableLayout tableLayout) {
        super();
        this.type = 0;
        this.page = page;
        this.tenantId = tenantId;
        this.userId = userId;
        this.view = tableLayout;
    }

    /**
     * The dialog comes before the ids here, unlike the order in the first constructor.
     */
    public UnpinConfirmListener(TenantsPage page, AlertDialog alertDialog, String tenantId, String userId) {
        super();
        this.type = 1;
        this.page = page;
        this.view = alertDialog;
        this.tenantId = tenantId;
        this.userId = userId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        TenantsPage tenantsPage;
        String tenantId;
        String userId;
        // Type 0 unpins the tenant; otherwise a delete confirmation is shown
        switch(this.type) {
            case 0: {
                tenantsPage = this.page;
                tenantId = this.tenantId;
                userId = this.userId;
                TableLayout tableLayout = (TableLayout)this.view;
                // The key joins tenant id, user id and "is_pinned" with no separator, e.g. "12"
                // and "ab" give "12abis_pinned".
                tenantsPage.prefsEditor.putBoolean(tenantId + userId + "is_pinned", false);
                // apply() writes the preference to memory at once and to disk in the background.
                tenantsPage.prefsEditor.apply();
                // The table is emptied before loadTenants() runs.
                tableLayout.removeAllViews();
                tenantsPage.loadTenants();
                return;
            }
            // Any type other than 0 lands here.
            default: {
                tenantsPage = this.page;
                AlertDialog alertDialog = (AlertDialog)this.view;
                tenantId = this.tenantId;
                userId = this.userId;
                Objects.requireNonNull(tenantsPage);
                // The dialog this listener came from is closed first, so only the delete
                // confirmation stays on screen.
                alertDialog.dismiss();
                AlertDialog deleteDialog = new AlertDialog.Builder(tenantsPage).create();
                deleteDialog.getWindow().setBackgroundDrawableResource(R.drawable.alerdialog_bg);
                // The message string is parsed as HTML, so its markup shows as formatting.
                deleteDialog.setMessage(Html.fromHtml(tenantsPage.getString(R.string.strong_delete)));
                // Mode 1 routes the delete response to FlowHandler.CHECK_TYPE.
                deleteDialog.setButton(DialogInterface.BUTTON_POSITIVE, tenantsPage.getString(R.string.approve), new DeleteTenantListener(tenantsPage, tenantId, userId, 1));
                // The cancel button passes the delete dialog and code 11 to DismissDialogListener.
                deleteDialog.setButton(DialogInterface.BUTTON_NEGATIVE, tenantsPage.getString(R.string.cancel), new DismissDialogListener(deleteDialog, 11));
                deleteDialog.show();
                return;
            }
        }
    }
}
