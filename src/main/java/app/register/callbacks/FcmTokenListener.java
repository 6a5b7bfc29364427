package app.register.callbacks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.example.ttsecurify.id.register.QRRegistration;
import com.ttsecurify.lock.R;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/** It is triggered when the FCM token request completes */
public class FcmTokenListener implements OnCompleteListener<String> {
    public final QRRegistration registration;
    public final Context context;
    public final String email;
    public final String name;
    public FcmTokenListener(QRRegistration registration, Context context, String email, String name) {
        this.registration = registration;
        this.context = context;
        this.email = email;
        this.name = name;
    }

    @Override
    public void onComplete(Task<String> task) {
        // On failure a dialog is shown, and its OK button still submits the registration.
        // QRRegistration.token is not updated in that case.
        if (!task.isSuccessful()) {

            AlertDialog dialog = new AlertDialog.Builder(context).create();
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.alerdialog_bg);
            dialog.setMessage(context.getResources().getString(R.string.fcmFailedToken));

            String buttonText = context.getString(R.string.email_ok);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, buttonText, new MobileRegisterClickListener(
                    this, email, context, name, dialog));
            dialog.show();
            return;
        }

        // Stored in a static field, which EmailVerificationLauncher reads later.
        QRRegistration.token = task.getResult();

        // Mode 0 is MODE_PRIVATE. The registration's prefs and editor are replaced before
        // submitting.
        registration.prefs = context.getSharedPreferences("PREFS", 0);
        registration.prefsEditor = registration.prefs.edit();
        // submitRegistration is posted to the registration activity's UI thread.
        registration.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                registration.sendRequest(
                        email,QRRegistration.onPremCode,7,context,
                        name,"createRegister_to_mobile_Json");
            }
        });
    }
}
