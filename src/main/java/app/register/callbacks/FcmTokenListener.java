/*
 * Continues mobile registration once the FCM token request finishes. On success it stores the
 * token in the static QRRegistration.token, refreshes the registration's preferences and posts
 * sendRequest to the registration's UI thread. On failure it shows a dialog whose OK button
 * submits the same request through MobileRegisterClickListener, without setting a new token.
 */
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
    /**
     * Passed unchanged to sendRequest on both the success and failure paths, as is email.
     */
    public final String url;
    public final String email;
    public FcmTokenListener(QRRegistration registration, Context context, String url, String email) {
        this.registration = registration;
        this.context = context;
        this.url = url;
        this.email = email;
    }

    @Override
    public void onComplete(Task<String> task) {
        if (!task.isSuccessful()) {

            AlertDialog dialog = new AlertDialog.Builder(context).create();
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.alerdialog_bg);
            dialog.setMessage(context.getResources().getString(R.string.fcmFailedToken));

            String buttonText = context.getString(R.string.email_ok);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, buttonText, new MobileRegisterClickListener(
                    this, url, context, email, dialog));
            dialog.show();
            return;
        }

        // The token is written before sendRequest is queued, so the posted request and any later
        // reader of the static field see it.
        QRRegistration.token = task.getResult();

        // The registration's prefs and editor are replaced before submitting.
        registration.prefs = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        registration.prefsEditor = registration.prefs.edit();
        // sendRequest is posted to the registration activity's UI thread.
        registration.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The arguments 7 and "createRegister_to_mobile_Json" match the ones
                // MobileRegisterClickListener uses on the failure path.
                registration.sendRequest(
                        url,QRRegistration.onPremCode,7,context,
                        email,"createRegister_to_mobile_Json");
            }
        });
    }
}
