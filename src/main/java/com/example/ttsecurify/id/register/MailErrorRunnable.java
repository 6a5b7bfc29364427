/*
 * Runnable that abandons the current registration after a mail error: it toasts the error, points
 * the stored settings back at the default server, opens RegisterUser and finishes the
 * QRRegistration reached through the warning.
 */
package com.example.ttsecurify.id.register;

import android.content.Context;
import android.content.Intent;

import app.logging.ToastHelper;

import com.ttsecurify.lock.R;

public class MailErrorRunnable implements Runnable {
   public final MailWarningRunnable warning;
   public final Context context;

   public MailErrorRunnable(MailWarningRunnable warning, Context context) {
      this.warning = warning;
      this.context = context;
   }

   @Override
   public void run() {
      (new ToastHelper()).showToast(context.getString(R.string.mail_error), this.context);
      QRRegistration.setDefaultServer(this.warning.registration, this.context);
      Intent intent = new Intent(this.context, RegisterUser.class);
      this.context.startActivity(intent);
      // The same steps run in the non-ok branch of QRRegistration.handleRegisterResponse.
      this.warning.registration.finish();
   }
}
