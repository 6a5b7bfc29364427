/*
 * Handles a dialog button press in one of two modes picked by action, ignoring which button was
 * pressed. Action 0 checks a stored result string and queues a runnable on the registration's UI
 * thread: WhiteLabelRunnable when the string equals "ok", MailErrorRunnable otherwise. Any other
 * action dismisses the stored dialog, unchecks the switch and hides the page's change-password
 * text.
 */
package app.register.callbacks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Switch;

import com.example.ttsecurify.id.register.MailErrorRunnable;
import com.example.ttsecurify.id.register.MailWarningRunnable;
import com.example.ttsecurify.id.register.WhiteLabelRunnable;
import com.example.ttsecurify.id.settings.SettingsPage.SettingsPageListener;

/**
 * Dialog click handler shared by the mail warning flow (action 0)
 * and the settings page (any other action).
 */
public final class DialogChoiceListener implements DialogInterface.OnClickListener {
    public final Object owner;
    public final Object resultOrDialog; // String or AlertDialog
    /**
     * Context for action 0; otherwise the Switch to uncheck.
     */
    public final Object contextOrSwitch;

    public final int action;

    public DialogChoiceListener(Object owner, Object resultOrDialog, Object contextOrSwitch, int action) {
        this.action = action;
        this.owner = owner;
        this.resultOrDialog = resultOrDialog;
        this.contextOrSwitch = contextOrSwitch;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch(action) {
            case 0: // MailWarningRunnable
                MailWarningRunnable owner = (MailWarningRunnable)this.owner;
                String result = (String)this.resultOrDialog;
                Context context = (Context)this.contextOrSwitch;
                // The comparison is exact and case-sensitive, so "OK" or " ok" goes to
                // MailErrorRunnable, and a null result throws NullPointerException.
                if (result.equals("ok"))
                    owner.registration.runOnUiThread(
                            new WhiteLabelRunnable(owner, context));
                else
                    owner.registration.runOnUiThread(
                            new MailErrorRunnable(owner, context));

                return;
            default: // SettingsPageListener
                SettingsPageListener settingsListener = (SettingsPageListener)this.owner;
                AlertDialog dialog = (AlertDialog)this.resultOrDialog;
                Switch switchObj = (Switch)this.contextOrSwitch;
                // The dialog is dismissed before the switch and text change, and both the dialog
                // and the switch must be non-null here.
                dialog.dismiss();
                switchObj.setChecked(false);
                settingsListener.page.changePasswordText.setVisibility(View.GONE);
                return;
        }
    }
}
