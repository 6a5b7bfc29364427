package app.register.callbacks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.example.ttsecurify.id.register.QRRegistration;

/** It is used on failure, only triggered on pressing "OK" */
public final class MobileRegisterClickListener implements DialogInterface.OnClickListener {
    public final FcmTokenListener parent;
    public final String email;
    public final Context context;
    public final String name;
    public final AlertDialog dialog;

    public MobileRegisterClickListener(FcmTokenListener parent, String email, Context context, String name, AlertDialog alertDialog) {
        this.parent = parent;
        this.email = email;
        this.context = context;
        this.name = name;
        dialog = alertDialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Submits the registration with the same arguments FcmTokenListener uses on success. It
        // reads the static QRRegistration.code at click time.
        parent.registration.sendRequest(
                email, QRRegistration.onPremCode,7,context,
                name, "createRegister_to_mobile_Json");
        // The dialog is dismissed only after the submit call returns.
        this.dialog.dismiss();
    }
}
