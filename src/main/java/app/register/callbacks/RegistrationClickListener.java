/*
 * Runs one of two registration calls when a dialog button is pressed, chosen by which constructor
 * built the listener. Type 0 calls QRRegistration.registerToMobile with the value held in code and
 * the context. Type 1 calls RegisterUser.registerUser with the progress bar and all four strings.
 * The owner and contextOrProgressBar are cast at click time to match the type.
 */
package app.register.callbacks;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ProgressBar;

import com.example.ttsecurify.id.register.QRRegistration;
import com.example.ttsecurify.id.register.RegisterUser;

public final class RegistrationClickListener implements DialogInterface.OnClickListener {
    public final Object owner; // QRRegistration or RegisterUser
    public final String email;
    public final String name;
    public final String surname;
    public final String code;
    public final Object contextOrProgressBar;
    public final int type;

    /**
     * Type 0 keeps the on-prem code in email and the e-mail in code; the call passes only code and
     * context.
     */
    public RegistrationClickListener(QRRegistration owner, String onPremCode, String name, String surname, String email, Context context) {
        this.type = 0;
        this.owner = owner;
        this.email = onPremCode;
        this.name = name;
        this.surname = surname;
        // Example: building with onPremCode "P1" and email "a@b" makes onClick call
        // registerToMobile("a@b", context).
        this.code = email;
        this.contextOrProgressBar = context;
    }

    public RegistrationClickListener(RegisterUser owner, ProgressBar progressBar,
                                     String email, String name, String surname, String code) {
        this.type = 1;
        this.owner = owner;
        this.contextOrProgressBar = progressBar;
        this.email = email;
        this.name = name;
        this.surname = surname;
        this.code = code;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {

        switch (type) {
            case 0:
                ((QRRegistration)owner).registerToMobile(
                    code, (Context)contextOrProgressBar);
                break;
            // Every type other than 0 takes this branch, though only the RegisterUser constructor
            // sets a type other than 0.
            default:
                ((RegisterUser)owner).registerUser((ProgressBar)contextOrProgressBar, email, name, surname, code);
                break;
        }
    }
}
