/*
 * On a dialog button press, resets the stored OnPremCode preference to "Default" and starts
 * RegisterUser as a fresh task, replacing the current one. With a null context it only logs and
 * starts nothing.
 */
package app.register.callbacks;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.example.ttsecurify.id.register.QRRegistration;
import com.example.ttsecurify.id.register.RegisterUser;

public class RegisterUserLauncher implements DialogInterface.OnClickListener {
    public final QRRegistration registration;
    public final Context context;

    public RegisterUserLauncher(QRRegistration registration, Context context) {
        this.registration = registration;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (context != null) {
            Log.e("Context Control", context.toString());
            // The registration's prefs and editor are replaced with the "PREFS" file from this
            // context before the write.
            registration.prefs = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
            registration.prefsEditor = registration.prefs.edit();
            registration.prefsEditor.putString("OnPremCode", "Default");
            registration.prefsEditor.apply();
            registration.prefs.getString("OnPremCode", "null");
            Intent registeredUserLaunch = new Intent(context, RegisterUser.class);
            // NEW_TASK lets a non-Activity context start RegisterUser, and CLEAR_TASK removes the
            // activities already in that task.
            registeredUserLaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            registeredUserLaunch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(registeredUserLaunch);

        } else {
            Log.e("Context Control", "null geldi");
        }
    }
}
