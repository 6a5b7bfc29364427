/*
 * Shows a one-button dialog with the qr_Date_Invalid message, built on the registration activity
 * rather than on the stored context. Its OK press is handled by OtpDialogClickListener, which is
 * given this task, the dialog, the context and action 1.
 */
package app.register.callbacks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import app.otp.OtpDialogClickListener;

import com.example.ttsecurify.id.register.QRRegistration;
import com.ttsecurify.lock.R;

/**
 * Must run on the UI thread, because it creates and shows a dialog.
 */
public class InvalidDateDialogTask implements Runnable {
    public final QRRegistration registration;
    public final Context context;

    public InvalidDateDialogTask(QRRegistration registration, Context context) {
        this.registration = registration;
        this.context = context;
    }

    @Override
    public void run() {
        AlertDialog alertDialog = new AlertDialog.Builder(registration).create();
        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.alerdialog_bg);
        alertDialog.setMessage(registration.getString(R.string.qr_Date_Invalid));

        String buttonText = registration.getString(R.string.email_ok);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, buttonText, new OtpDialogClickListener(this, alertDialog, context, 1));
        alertDialog.show();
    }
}
