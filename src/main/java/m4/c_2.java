package m4;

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
public class c_2 extends DialogFragment {
    /**
     * l is the dialog supplied by the caller. n is a fallback created lazily.
     */
    public Dialog n;
    public DialogInterface.OnCancelListener m;
    public Dialog l;

    @Override
    public void show(FragmentManager supportFragmentManager, String tag) {
        super.show(supportFragmentManager, tag);
    }

    @Override // android.app.DialogFragment
    public void onCancel(DialogInterface dialogInterface) {
        // Cancel is forwarded only when a listener has been set.
        if (this.m != null) {
            this.m.onCancel(dialogInterface);
        }
    }

    @Override // android.app.DialogFragment
    public Dialog onCreateDialog(Bundle bundle) {
        // Without a supplied dialog, showsDialog is turned off and an empty AlertDialog is
        // returned. It is created once and reused afterwards.
        if (this.l == null) {
            setShowsDialog(false);
            if (this.n == null) {
                Activity activity = getActivity();
                // Fails fast when the fragment is not attached to an activity.
                Objects.requireNonNull(activity, "null reference");
                this.n = new AlertDialog.Builder(activity).create();
            }
            return this.n;
        }
        return this.l;
    }
}
