/*
 * Closes the AlertDialog passed to the constructor when any dialog button is clicked, whichever
 * button it is and whatever dialog the callback passes in.
 */
package app.fingerprint;

import android.app.AlertDialog;
import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {

    private final AlertDialog dialog;

    public DismissClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface unused, int which) {
        dialog.dismiss();
    }

}
