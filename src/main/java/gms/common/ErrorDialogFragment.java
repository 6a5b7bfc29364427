package gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.Objects;

/**
 * A DialogFragment that shows the given dialog, or an empty AlertDialog when none is set.
 */
public class ErrorDialogFragment extends DialogFragment {
    /**
     * dialog is the dialog supplied by the caller. fallbackDialog is a fallback created lazily.
     */
    public Dialog fallbackDialog;
    public DialogInterface.OnCancelListener cancelListener;
    public Dialog dialog;

    @Override
    public void show(FragmentManager supportFragmentManager, String tag) {
        super.show(supportFragmentManager, tag);
    }

    @Override // android.app.DialogFragment
    public void onCancel(DialogInterface dialogInterface) {
        // Cancel is forwarded only when a listener has been set.
        if (this.cancelListener != null) {
            this.cancelListener.onCancel(dialogInterface);
        }
    }

    @Override // android.app.DialogFragment
    public Dialog onCreateDialog(Bundle bundle) {
        // Without a supplied dialog, showsDialog is turned off and an empty AlertDialog is
        // returned. It is created once and reused afterwards.
        if (this.dialog == null) {
            setShowsDialog(false);
            if (this.fallbackDialog == null) {
                Activity activity = getActivity();
                // Fails fast when the fragment is not attached to an activity.
                Objects.requireNonNull(activity, "null reference");
                this.fallbackDialog = new AlertDialog.Builder(activity).create();
            }
            return this.fallbackDialog;
        }
        return this.dialog;
    }
}
