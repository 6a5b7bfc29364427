/*
 * Holds an AlertDialog and an action code set at construction; onClick ignores the DialogInterface
 * and button index it is given and acts only on the held dialog.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Dismisses the given dialog on any button click, whatever the `action`.
 */
public final class DismissDialogListener implements DialogInterface.OnClickListener {
    /**
     * Selects a switch branch: codes 0 to 10 have their own cases and any other value reaches
     * default, but the outcome is identical.
     */
    public final int action;
    public final AlertDialog dialog;

    public DismissDialogListener(AlertDialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    /**
     * Because the held dialog is dismissed rather than dialogInterface, the listener must be built
     * with the dialog it is attached to.
     */
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (action) {
            case 0: {
                dialog.dismiss();
                break;
            }
            case 1: {
                dialog.dismiss();
                break;
            }
            case 2: {
                dialog.dismiss();
                break;
            }
            case 3:
            case 5:
                dialog.dismiss();
                break;
            case 4: {
                dialog.dismiss();
                break;
            }
            case 6: {
                dialog.dismiss();
                break;
            }
            case 7: {
                dialog.dismiss();
                break;
            }
            case 8: {
                dialog.dismiss();
                break;
            }
            case 9: {
                dialog.dismiss();
                break;
            }
            case 10: {
                dialog.dismiss();
                break;
            }
            default: {
                dialog.dismiss();
                break;
            }
        }
    }
}
