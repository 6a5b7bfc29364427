/*
 * Starts EmailVerification as a fresh task when a dialog button is pressed. It passes the
 * registration details currently held in QRRegistration's static fields as extras.
 */
package app.register.callbacks;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.example.ttsecurify.id.register.EmailVerification;
import com.example.ttsecurify.id.register.QRRegistration;

public class EmailVerificationLauncher implements DialogInterface.OnClickListener {
    public final Context context;

    public EmailVerificationLauncher(QRRegistration registration, Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent emailVerificationLaunch = new Intent(context, EmailVerification.class);
        // NEW_TASK lets a non-Activity context start the activity, and CLEAR_TASK removes the
        // activities already in that task.
        emailVerificationLaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Log.e("CONTEXT SET", String.valueOf(context));
        // The static values are read at click time, so the extras hold whatever QRRegistration
        // holds then, not the values present when the listener was built.
        emailVerificationLaunch.putExtra("code", QRRegistration.onPremCode);
        emailVerificationLaunch.putExtra("email", QRRegistration.email);
        emailVerificationLaunch.putExtra("name", QRRegistration.name);
        emailVerificationLaunch.putExtra("surname", QRRegistration.surname);
        emailVerificationLaunch.putExtra("token", QRRegistration.token);
        emailVerificationLaunch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(emailVerificationLaunch);
    }
}
