/*
 * Click listener for a tenant's pin button. It builds a confirmation dialog with the page's
 * background and pin message, and wires its buttons to the tenant, user and table captured at
 * construction.
 */
package app.notification;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TableLayout;

import com.example.ttsecurify.id.tenant.TenantsPage;
import com.ttsecurify.lock.R;

import java.util.Objects;

import app.logging.DismissClickListener;

/**
 * Asks for confirmation first; only the positive button pins, through PinConfirmListener type 0,
 * and cancel only dismisses.
 */
public final class PinButtonListener implements View.OnClickListener {
    public final TenantsPage page;
    public final String tenantId;
    public final String userId;
    public final TableLayout table;

    public PinButtonListener(TenantsPage page, String tenantId, String userId, TableLayout table) {
        super();
        this.page = page;
        this.tenantId = tenantId;
        this.userId = userId;
        this.table = table;
    }

    @Override
    public final void onClick(View v) {
        TenantsPage tenantsPage = this.page;
        String tenantId = this.tenantId;
        String userId = this.userId;
        TableLayout table = this.table;
        // A null page throws NullPointerException before any dialog is built.
        Objects.requireNonNull(tenantsPage);
        AlertDialog dialog = new AlertDialog.Builder(tenantsPage).create();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.alerdialog_bg);
        dialog.setMessage(tenantsPage.getString(R.string.pin));
        // PinConfirmListener receives the same ids and table, so confirming pins the row this
        // listener was created for and redraws that table.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, tenantsPage.getString(R.string.email_ok), new PinConfirmListener(tenantsPage, tenantId, userId, table));
        // The cancel button passes this dialog and code 10 to DismissClickListener.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, tenantsPage.getString(R.string.cancel), new DismissClickListener(dialog, 10));
        dialog.show();
    }
}
