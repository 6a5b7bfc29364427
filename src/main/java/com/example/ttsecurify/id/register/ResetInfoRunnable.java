/*
 * Runnable wrapper that calls resetInformation on the warning's QRRegistration, so the reset can
 * be posted or passed as a task.
 */
package com.example.ttsecurify.id.register;

import android.content.Context;

public class ResetInfoRunnable implements Runnable {
   public final MailWarningRunnable warning;
   public final Context context;

   public ResetInfoRunnable(MailWarningRunnable warning, Context context) {
      this.warning = warning;
      this.context = context;
   }

   @Override
   public void run() {
      warning.registration.resetInformation(this.context);
   }
}
