/*
 * Dialog click handler that closes its dialog and writes a stored number into the settings page's
 * expiry field.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.example.ttsecurify.id.settings.SettingsPage;

public final class DismissAndSetTextListener implements DialogInterface.OnClickListener {
    public final SettingsPage.ValueTextWatcher owner;
    public final AlertDialog dialog;
    public final long value;

    public DismissAndSetTextListener(SettingsPage.ValueTextWatcher owner, AlertDialog dialog, long value) {
        this.owner = owner;
        this.dialog = dialog;
        this.value = value;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialog.dismiss();
        // Concatenating with an empty string gives the decimal text, so 30 becomes "30".
        owner.outer.expireInput.setText(value + "");
    }
}
