/*
 * Handles a dialog button press in one of two modes picked by action. Action 0 dismisses the
 * stored dialog, then queues a ResetInfoRunnable on the registration's UI thread. Any other action
 * turns off each checked switch, clears its active flag and login_status in the settings page's
 * preferences, then opens CreatePassword. The Object fields are cast per mode at click time, so
 * mismatched types throw ClassCastException.
 */
package app.register.callbacks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Switch;

import com.example.ttsecurify.id.login.CreatePassword;
import com.example.ttsecurify.id.register.MailWarningRunnable;
import com.example.ttsecurify.id.register.ResetInfoRunnable;
import com.example.ttsecurify.id.settings.SettingsPage.SettingsPageListener;

/**
 * Dialog click handler shared by the mail warning flow (action 0)
 * and the settings page (any other action).
 */
public final class DialogActionListener implements DialogInterface.OnClickListener {
    /**
     * MailWarningRunnable for action 0, SettingsPageListener otherwise.
     */
    public final Object owner;
    /**
     * AlertDialog for action 0; otherwise the behavioural Switch, which may be null.
     */
    public final Object dialogOrSwitch;
    /**
     * Context for action 0; otherwise the fingerprint Switch, which may be null.
     */
    public final Object contextOrSwitch;

    public final int action;

    public DialogActionListener(Object owner, Object dialogOrSwitch, Object contextOrSwitch, int action) {
        this.action = action;
        this.owner = owner;
        this.dialogOrSwitch = dialogOrSwitch;
        this.contextOrSwitch = contextOrSwitch;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {

        switch(action) {
            case 0: // MailWarningRunnable
                MailWarningRunnable owner = (MailWarningRunnable)this.owner;
                AlertDialog dialog = (AlertDialog)this.dialogOrSwitch;
                Context context = (Context)this.contextOrSwitch;
                dialog.dismiss();
                owner.registration.runOnUiThread(new ResetInfoRunnable(owner, context));
                return;
            default: // SettingsPageListener
                SettingsPageListener settingsListener = (SettingsPageListener)this.owner;
                Switch behaviouralSwitch = (Switch)this.dialogOrSwitch;
                Switch fingerPrintSwitch = (Switch)this.contextOrSwitch;
                // With both switches checked, both flags are cleared and login_status is written
                // false twice, each write followed by its own apply.
                if (behaviouralSwitch != null && behaviouralSwitch.isChecked()) {
                    settingsListener.page.prefsEditor.putBoolean("behavioural_is_active", false);
                    settingsListener.page.prefsEditor.putBoolean("login_status", false);
                    settingsListener.page.prefsEditor.apply();
                    behaviouralSwitch.setChecked(false);
                }
                if (fingerPrintSwitch != null && fingerPrintSwitch.isChecked()) {
                    settingsListener.page.prefsEditor.putBoolean("fp_is_active", false);
                    settingsListener.page.prefsEditor.putBoolean("login_status", false);
                    settingsListener.page.prefsEditor.apply();
                    fingerPrintSwitch.setChecked(false);
                }
                // Runs whether or not either switch changed, including when both switches are
                // null.
                Intent createPasswordPageLaunch = new Intent(settingsListener.page, CreatePassword.class);
                settingsListener.page.startActivity(createPasswordPageLaunch);
                return;
        }
    }
}
