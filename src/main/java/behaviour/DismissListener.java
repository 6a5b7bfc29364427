/*
 * Button listener that dismisses the dialog given at construction, whatever the id or the pressed
 * button; the dialog passed to onClick is not used.
 */
package behaviour;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public final class DismissListener implements DialogInterface.OnClickListener {

    public final int id;

    public final AlertDialog dialog;

    public DismissListener(AlertDialog dialog, int id) {
        this.id = id;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (id) {
            case 0:
                this.dialog.dismiss();
                break;

            default:
                this.dialog.dismiss();
                break;
        }
    }
}
