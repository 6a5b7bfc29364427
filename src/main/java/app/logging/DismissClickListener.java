/*
 * Closes the AlertDialog it was built with when a dialog button is clicked, whatever button was
 * pressed.
 */
package app.logging;

import android.app.AlertDialog;
import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {

    public final int code;
    public final AlertDialog dialog;

    /**
     * StatusDialog passes code 0 and its own freshly created dialog.
     */
    public DismissClickListener(AlertDialog dialog, int code) {
        this.code = code;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Every case, including default, makes the same dismiss call, so no value of code changes
        // what a click does.
        switch (code) {
            case 0:
                this.dialog.dismiss();
                return;
            case 1:
                dialog.dismiss();
                return;
            case 2:
                dialog.dismiss();
                return;
            case 4:
                dialog.dismiss();
                return;
            case 5:
                dialog.dismiss();
                return;
            default:
                dialog.dismiss();
        }
    }
}
