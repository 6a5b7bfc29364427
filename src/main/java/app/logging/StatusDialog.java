/*
 * Shows a one-button alert whose message is an ONLINE or OFFLINE banner, a blank line and then the
 * given text; its OK button only closes the dialog.
 */
package app.logging;

import android.app.AlertDialog;
import android.content.Context;

import com.ttsecurify.lock.R;

public class StatusDialog {

    public void showStatusDialog(Context context, String errText, Boolean isConnect) {
        String rowText;
        String separator = "\n\n";
        // isConnect is unboxed here, so passing null throws a NullPointerException.
        if (isConnect) {
            rowText = "- ONLINE -" + separator + errText;
        } else {
            rowText = "- OFFLINE -" + separator + errText;
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        AlertDialog dialog = alert.create();

        dialog.getWindow().setBackgroundDrawableResource(R.drawable.alerdialog_bg);
        dialog.setMessage(rowText);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.email_ok), new DismissClickListener( dialog, 0));
        dialog.show();
    }
}
