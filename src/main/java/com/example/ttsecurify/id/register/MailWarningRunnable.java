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
        final AlertDialog check_email_dialog = new AlertDialog.Builder(this.context).create();
        check_email_dialog.getWindow().setBackgroundDrawableResource(R.drawable.alerdialog_bg);

        check_email_dialog.setMessage(this.context.getString(R.string.register_mail_warning));
        check_email_dialog.setButton(-2, this.context.getString(R.string.cancel), new DialogActionListener(this, check_email_dialog, this.context, 0));
        check_email_dialog.setButton(-1, this.context.getString(R.string.email_ok), new DialogChoiceListener(this, this.result, this.context, 0));

        check_email_dialog.show();
    }
}
