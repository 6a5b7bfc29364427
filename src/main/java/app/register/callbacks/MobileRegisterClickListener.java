package app.register.callbacks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.example.ttsecurify.id.register.QRRegistration;

/** It is used on failure, only triggered on pressing "OK" */
public final class MobileRegisterClickListener implements DialogInterface.OnClickListener {
    public final FcmTokenListener parent;
    public final String url;
    public final Context context;
    public final String email;
    public final AlertDialog dialog;

    public MobileRegisterClickListener(FcmTokenListener parent, String url, Context context, String email, AlertDialog alertDialog) {
        this.parent = parent;
        this.url = url;
        this.context = context;
        this.email = email;
        dialog = alertDialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Submits the registration with the same arguments FcmTokenListener uses on success. It
        // reads the static QRRegistration.onPremCode at click time.
        parent.registration.sendRequest(
                url, QRRegistration.onPremCode,7,context,
                email, "createRegister_to_mobile_Json");
        // The dialog is dismissed only after the submit call returns.
        this.dialog.dismiss();
    }
}
