package app.register.callbacks;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ProgressBar;

import com.example.ttsecurify.id.register.QRRegistration;
import com.example.ttsecurify.id.register.RegisterUser;

/**
 * One listener serves two screens. type 0 calls QRRegistration.registerToMobile, and type 1 calls
 * RegisterUser.registerUser.
 */
public final class RegistrationClickListener implements DialogInterface.OnClickListener {
    public final Object owner; // QRRegistration or RegisterUser
    public final String email;
    public final String name;
    public final String surname;
    public final String token;
    /**
     * Holds a Context for type 0 and a ProgressBar for type 1. onClick casts it according to type.
     */
    public final Object context;
    public final int type;

    /**
     * email, name and surname are kept, but the type 0 call passes only token and context.
     */
    public RegistrationClickListener(QRRegistration owner, String email, String name, String surname, String token, Context context) {
        this.type = 0;
        this.owner = owner;
        this.email = email;
        this.name = name;
        this.surname = surname;
        this.token = token;
        this.context = context;
    }

    public RegistrationClickListener(RegisterUser owner, ProgressBar progressBar,
                                     String email, String name, String surname, String token) {
        this.type = 1;
        this.owner = owner;
        this.context = progressBar;
        this.email = email;
        this.name = name;
        this.surname = surname;
        this.token = token;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {

        switch (type) {
            case 0:
                ((QRRegistration)owner).registerToMobile(
                    token, (Context)context);
                break;
            default:
                ((RegisterUser)owner).registerUser((ProgressBar)context, email, name, surname, token);
                break;
        }
    }
}
