package behaviour;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnClickListener {

    public final int id;

    public final androidx.appcompat.app.b_2 dialog;

    public DismissListener(androidx.appcompat.app.b_2 dialog, int _id) {
        this.id = _id;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Every id dismisses the stored dialog; the dialog and which passed to onClick are
        // ignored.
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
