/*
 * Runnable that shows the existing-email warning dialog for a QRRegistration, keeping the
 * registration, context and server result so the dialog's button listeners can act on them.
 */
package com.example.ttsecurify.id.register;

import android.app.AlertDialog;
import android.content.Context;

import app.register.callbacks.DialogActionListener;
import app.register.callbacks.DialogChoiceListener;

import com.ttsecurify.lock.R;

public class MailWarningRunnable implements Runnable {
    public final QRRegistration registration;
    public final Context context;
    public final String result;

    public MailWarningRunnable(QRRegistration registration, Context context, String result){
        this.registration = registration;
        this.context = context;
        this.result = result;
    }

    @Override
    public void run() {
        final AlertDialog checkEmailDialog = new AlertDialog.Builder(this.context).create();
        checkEmailDialog.getWindow().setBackgroundDrawableResource(R.drawable.alerdialog_bg);

        checkEmailDialog.setMessage(this.context.getString(R.string.register_mail_warning));
        // Cancel goes to DialogActionListener with this runnable and the dialog, OK goes to
        // DialogChoiceListener with the stored result, and both get 0 as their last argument.
        checkEmailDialog.setButton(AlertDialog.BUTTON_NEGATIVE, this.context.getString(R.string.cancel), new DialogActionListener(this, checkEmailDialog, this.context, 0));
        checkEmailDialog.setButton(AlertDialog.BUTTON_POSITIVE, this.context.getString(R.string.email_ok), new DialogChoiceListener(this, this.result, this.context, 0));

        checkEmailDialog.show();
    }
}
