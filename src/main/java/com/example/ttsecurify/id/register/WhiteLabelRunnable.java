/*
 * Runnable wrapper that starts fetchWhiteLabelSettings on the warning's QRRegistration, passing
 * the static rootView that onCreate sets, so the fetch can be posted as a task.
 */
package com.example.ttsecurify.id.register;

import android.content.Context;

public class WhiteLabelRunnable implements Runnable {
   public final MailWarningRunnable warning;
   public final Context context;

   public WhiteLabelRunnable(MailWarningRunnable warning, Context context) {
      this.warning = warning;
      this.context = context;
   }

   @Override
   public void run() {
      this.warning.registration.fetchWhiteLabelSettings(this.context, QRRegistration.rootView);
   }
}
